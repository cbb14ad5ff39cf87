public final class StoryTrigger {
   public static void triggerStoryEvents() {
      switch(GameScreen.attackChance) {
      case 0:
         queueDialogueIfUnexplored(103);
         queueTransition(104, 1, (short)2);
         break;
      case 1:
         queueDialogueIfUnexplored(105);
         queueTransition(109, 2, (short)4);
         break;
      case 2:
         queueDialogueIfUnexplored(106);
         queueTransition(110, 3, (short)6);
         break;
      case 3:
         queueDialogueIfUnexplored(107);
         BaseInfo info;
         (info = new BaseInfo()).type = 1;
         info.subt = 2;
         info.cls = -8;
         info.minv = 108;
         ScriptScheduler.addScript(info);
         BaseInfo next;
         (next = new BaseInfo()).type = 2;
         next.cls = -35;
         ScriptScheduler.addScript(next);
         break;
      case 4:
         if (TechTree.quests[1].maxLevel < 2) {
            queueDialogueIfUnexplored(111);
         }
         if (TechTree.quests[52].maxLevel == 2) {
            (info = new BaseInfo()).type = 0;
            info.cls = -15;
            info.pid = 5;
            info.minv = 0;
            ScriptScheduler.addScript(info);
            (info = new BaseInfo()).type = 0;
            info.cls = -15;
            info.pid = 6;
            info.minv = 0;
            ScriptScheduler.addScript(info);
         }
         (info = new BaseInfo()).type = 1;
         info.subt = 2;
         info.cls = -15;
         info.pid = 5;
         info.minv = 0;
         ScriptScheduler.addScript(info);
         (info = new BaseInfo()).type = 2;
         info.cls = -15;
         info.pid = 6;
         info.minv = 0;
         ScriptScheduler.addScript(info);
         break;
      case 5:
         if (TechTree.quests[6].maxLevel == 2) {
            queueDialogueIfUnexplored(29);
         }
         break;
      case 10:
         queueEncounter(TechTree.quests[6].maxLevel == 2 ? 28 : -1, -1);
         break;
      case 11:
         if (TechTree.quests[7].maxLevel == 2) {
            queueDialogueIfUnexplored(31);
         }
         break;
      case 16:
         queueEncounter(TechTree.quests[7].maxLevel == 2 ? 33 : -1, TechTree.quests[7].maxLevel == 2 ? 34 : -1);
         break;
      case 23:
         if (TechTree.flags[11] == 0) {
            (info = new BaseInfo()).type = 0;
            info.cls = -15;
            info.pid = 12;
            info.minv = 0;
            ScriptScheduler.addScript(info);
         } else {
            (info = new BaseInfo()).type = 0;
            info.cls = -15;
            info.pid = 11;
            info.minv = 0;
            ScriptScheduler.addScript(info);
         }

         queueEncounter(TechTree.quests[44].maxLevel == 3 ? 74 : -1, -1);
         break;
      case 30:
         queueEncounter(TechTree.quests[46].maxLevel == 2 ? 77 : -1, -1);
         break;
      case 36:
         queueEncounter(TechTree.quests[48].maxLevel == 2 ? 81 : -1, TechTree.quests[48].maxLevel == 2 ? 82 : -1);
         break;
      case 42:
         queueEncounter(TechTree.quests[49].maxLevel == 2 ? 85 : -1, TechTree.quests[49].maxLevel == 2 ? 86 : -1);
         break;
      case 44:
         if (TechTree.quests[50].maxLevel == 2) {
            queueDialogueIfUnexplored(89);
         }
         break;
      case 49:
         queueEncounter(91, -1);
         break;
      case 53:
         queueEncounter(TechTree.quests[51].maxLevel == 2 ? 94 : -1, TechTree.quests[51].maxLevel == 2 ? 95 : -1);
         break;
      case 57:
         queueEncounter(TechTree.quests[51].maxLevel == 2 ? 96 : -1, TechTree.quests[51].maxLevel == 2 ? 97 : -1);
         break;
      case 58:
         if (TechTree.quests[52].maxLevel == 2) {
            queueDialogueIfUnexplored(100);
         }
         break;
      case 63:
         queueEncounter(TechTree.quests[52].maxLevel == 2 ? 101 : -1, TechTree.quests[52].maxLevel == 2 ? 112 : -1);
      }

   }

   private static void queueTransition(int dialogue, int stageId, short entryId) {
      BaseInfo first;
      (first = new BaseInfo()).type = 1;
      first.subt = 2;
      first.cls = -8;
      first.minv = dialogue;
      ScriptScheduler.addScript(first);
      BaseInfo second;
      (second = new BaseInfo()).type = 2;
      second.cls = -3;
      second.minv = stageId;
      second.pid = entryId;
      ScriptScheduler.addScript(second);
   }

   private static void queueDialogueIfUnexplored(int dialogue) {
      if (GameScreen.charges[GameScreen.comboCount2] < 10) {
         BaseInfo info;
         (info = new BaseInfo()).type = 0;
         info.cls = -8;
         info.minv = dialogue;
         ScriptScheduler.addScript(info);
      }

   }

   // A negative value skips the optional step that would show it.
   private static void queueEncounter(int firstDialogue, int lastDialogue) {
      BaseInfo info;
      (info = new BaseInfo()).type = 0;
      info.cls = -15;
      info.pid = 102;
      info.minv = 0;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 3;
      info.subt = 4;
      info.cls = -4;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 4;
      info.cls = -15;
      info.pid = 101;
      info.minv = 0;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 4;
      info.cls = -14;
      info.pid = 102;
      info.minv = 1;
      ScriptScheduler.addScript(info);
      if (firstDialogue >= 0) {
         (info = new BaseInfo()).type = 5;
         info.subt = 6;
         info.cls = -8;
         info.minv = firstDialogue;
         ScriptScheduler.addScript(info);
      }

      (info = new BaseInfo()).type = (short) (firstDialogue >= 0 ? 6 : 5);
      info.subt = 10;
      info.cls = -37;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 10;
      info.cls = -5;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 21;
      info.subt = 22;
      info.cls = -4;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 22;
      info.subt = 23;
      info.cls = -36;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 23;
      info.subt = 24;
      info.cls = -25;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 24;
      if (lastDialogue >= 0) {
         info.subt = 25;
      } else {
         info.subt = 26;
      }

      info.cls = -7;
      info.minv = 30;
      ScriptScheduler.addScript(info);
      if (lastDialogue >= 0) {
         (info = new BaseInfo()).type = 25;
         info.subt = 26;
         info.cls = -8;
         info.minv = lastDialogue;
         ScriptScheduler.addScript(info);
      }

      (info = new BaseInfo()).type = 26;
      info.cls = -5;
      ScriptScheduler.addScript(info);
   }
}

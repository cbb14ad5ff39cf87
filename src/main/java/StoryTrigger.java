/**
 * Queues scripted steps for the map in GameScreen.mapId. Maps without a case queue nothing. Within
 * a chain, an entry's nextId names the type of the entry that follows it.
 */
public final class StoryTrigger {
   public static void triggerStoryEvents() {
      switch(GameScreen.mapId) {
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
         // This is the same opening step as queueTransition, but the second step runs command -35
         // instead of a stage change.
         BaseInfo info;
         (info = new BaseInfo()).type = 1;
         info.nextId = 2;
         info.command = -8;
         info.param = 108;
         ScriptScheduler.addScript(info);
         BaseInfo next;
         (next = new BaseInfo()).type = 2;
         next.command = -35;
         ScriptScheduler.addScript(next);
         break;
      case 4:
         if (TechTree.quests[1].status < 2) {
            queueDialogueIfUnexplored(111);
         }
         // These unchained -15 entries for targets 5 and 6 are queued in addition to the chained
         // pair below. With quest 52 at status 2, each target is therefore queued twice.
         if (TechTree.quests[52].status == 2) {
            (info = new BaseInfo()).type = 0;
            info.command = -15;
            info.targetId = 5;
            info.param = 0;
            ScriptScheduler.addScript(info);
            (info = new BaseInfo()).type = 0;
            info.command = -15;
            info.targetId = 6;
            info.param = 0;
            ScriptScheduler.addScript(info);
         }
         (info = new BaseInfo()).type = 1;
         info.nextId = 2;
         info.command = -15;
         info.targetId = 5;
         info.param = 0;
         ScriptScheduler.addScript(info);
         (info = new BaseInfo()).type = 2;
         info.command = -15;
         info.targetId = 6;
         info.param = 0;
         ScriptScheduler.addScript(info);
         break;
      case 5:
         if (TechTree.quests[6].status == 2) {
            queueDialogueIfUnexplored(29);
         }
         break;
      case 10:
         queueEncounter(TechTree.quests[6].status == 2 ? 28 : -1, -1);
         break;
      case 11:
         if (TechTree.quests[7].status == 2) {
            queueDialogueIfUnexplored(31);
         }
         break;
      case 16:
         queueEncounter(TechTree.quests[7].status == 2 ? 33 : -1, TechTree.quests[7].status == 2 ? 34 : -1);
         break;
      case 23:
         // Flag 11 decides whether target 12 or target 11 is queued.
         if (TechTree.flags[11] == 0) {
            (info = new BaseInfo()).type = 0;
            info.command = -15;
            info.targetId = 12;
            info.param = 0;
            ScriptScheduler.addScript(info);
         } else {
            (info = new BaseInfo()).type = 0;
            info.command = -15;
            info.targetId = 11;
            info.param = 0;
            ScriptScheduler.addScript(info);
         }

         // This map checks quest 44 for status 3, while the other encounters check for status 2.
         queueEncounter(TechTree.quests[44].status == 3 ? 74 : -1, -1);
         break;
      case 30:
         queueEncounter(TechTree.quests[46].status == 2 ? 77 : -1, -1);
         break;
      case 36:
         queueEncounter(TechTree.quests[48].status == 2 ? 81 : -1, TechTree.quests[48].status == 2 ? 82 : -1);
         break;
      case 42:
         queueEncounter(TechTree.quests[49].status == 2 ? 85 : -1, TechTree.quests[49].status == 2 ? 86 : -1);
         break;
      case 44:
         if (TechTree.quests[50].status == 2) {
            queueDialogueIfUnexplored(89);
         }
         break;
      case 49:
         // Map 49 always queues dialogue 91 as its first dialogue.
         queueEncounter(91, -1);
         break;
      case 53:
         queueEncounter(TechTree.quests[51].status == 2 ? 94 : -1, TechTree.quests[51].status == 2 ? 95 : -1);
         break;
      case 57:
         queueEncounter(TechTree.quests[51].status == 2 ? 96 : -1, TechTree.quests[51].status == 2 ? 97 : -1);
         break;
      case 58:
         if (TechTree.quests[52].status == 2) {
            queueDialogueIfUnexplored(100);
         }
         break;
      case 63:
         queueEncounter(TechTree.quests[52].status == 2 ? 101 : -1, TechTree.quests[52].status == 2 ? 112 : -1);
      }

   }

   /**
    * Queues a dialogue step (type 1) that chains to step 2, which runs command -3 with the stage
    * and entry ids.
    */
   private static void queueTransition(int dialogue, int stageId, short entryId) {
      BaseInfo first;
      (first = new BaseInfo()).type = 1;
      first.nextId = 2;
      first.command = -8;
      first.param = dialogue;
      ScriptScheduler.addScript(first);
      BaseInfo second;
      (second = new BaseInfo()).type = 2;
      second.command = -3;
      second.param = stageId;
      second.targetId = entryId;
      ScriptScheduler.addScript(second);
   }

   private static void queueDialogueIfUnexplored(int dialogue) {
      // Rooms whose visit count has reached 10 get no dialogue.
      if (GameScreen.visitedRooms[GameScreen.currentRoom] < 10) {
         BaseInfo info;
         (info = new BaseInfo()).type = 0;
         info.command = -8;
         info.param = dialogue;
         ScriptScheduler.addScript(info);
      }

   }

   // A negative value skips the optional step that would show it.
   private static void queueEncounter(int firstDialogue, int lastDialogue) {
      BaseInfo info;
      (info = new BaseInfo()).type = 0;
      info.command = -15;
      info.targetId = 102;
      info.param = 0;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 3;
      info.nextId = 4;
      info.command = -4;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 4;
      info.command = -15;
      info.targetId = 101;
      info.param = 0;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 4;
      info.command = -14;
      info.targetId = 102;
      info.param = 1;
      ScriptScheduler.addScript(info);
      // Without a first dialogue, step 5 is not queued and the -37 step below takes number 5
      // instead of 6. This way the numbers after step 4 run on without a gap.
      if (firstDialogue >= 0) {
         (info = new BaseInfo()).type = 5;
         info.nextId = 6;
         info.command = -8;
         info.param = firstDialogue;
         ScriptScheduler.addScript(info);
      }

      (info = new BaseInfo()).type = (short) (firstDialogue >= 0 ? 6 : 5);
      info.nextId = 10;
      info.command = -37;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 10;
      info.command = -5;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 21;
      info.nextId = 22;
      info.command = -4;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 22;
      info.nextId = 23;
      info.command = -36;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 23;
      info.nextId = 24;
      info.command = -25;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 24;
      // With no last dialogue, step 24 links straight to step 26.
      if (lastDialogue >= 0) {
         info.nextId = 25;
      } else {
         info.nextId = 26;
      }

      info.command = -7;
      info.param = 30;
      ScriptScheduler.addScript(info);
      if (lastDialogue >= 0) {
         (info = new BaseInfo()).type = 25;
         info.nextId = 26;
         info.command = -8;
         info.param = lastDialogue;
         ScriptScheduler.addScript(info);
      }

      (info = new BaseInfo()).type = 26;
      info.command = -5;
      ScriptScheduler.addScript(info);
   }
}

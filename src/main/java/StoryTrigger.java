public final class StoryTrigger {
   public static void triggerStoryEvents() {
      switch(GameScreen.attackChance) {
      case 0:
         queueIfAvailable(103);
         queueTransition(104, 1, (short)2);
         break;
      case 1:
         queueIfAvailable(105);
         queueTransition(109, 2, (short)4);
         break;
      case 2:
         queueIfAvailable(106);
         queueTransition(110, 3, (short)6);
         break;
      case 3:
         queueIfAvailable(107);
         BaseInfo info;
         (info = new BaseInfo()).type = 1;
         info.subType = 2;
         info.category = -8;
         info.minValue = 108;
         ScriptScheduler.addScript(info);
         BaseInfo next;
         (next = new BaseInfo()).type = 2;
         next.category = -35;
         ScriptScheduler.addScript(next);
         break;
      case 4:
         if (TechTree.units[1].type < 2) {
            queueIfAvailable(111);
         }
         if (TechTree.units[52].type == 2) {
            (info = new BaseInfo()).type = 0;
            info.category = -15;
            info.rawId = 5;
            info.minValue = 0;
            ScriptScheduler.addScript(info);
            (info = new BaseInfo()).type = 0;
            info.category = -15;
            info.rawId = 6;
            info.minValue = 0;
            ScriptScheduler.addScript(info);
         }
         (info = new BaseInfo()).type = 1;
         info.subType = 2;
         info.category = -15;
         info.rawId = 5;
         info.minValue = 0;
         ScriptScheduler.addScript(info);
         (info = new BaseInfo()).type = 2;
         info.category = -15;
         info.rawId = 6;
         info.minValue = 0;
         ScriptScheduler.addScript(info);
         break;
      case 5:
         if (TechTree.units[6].type == 2) {
            queueIfAvailable(29);
         }
         break;
      case 10:
         queueEncounter(TechTree.units[6].type == 2 ? 28 : -1, -1);
         break;
      case 11:
         if (TechTree.units[7].type == 2) {
            queueIfAvailable(31);
         }
         break;
      case 16:
         queueEncounter(TechTree.units[7].type == 2 ? 33 : -1, TechTree.units[7].type == 2 ? 34 : -1);
         break;
      case 23:
         if (TechTree.flags[11] == 0) {
            (info = new BaseInfo()).type = 0;
            info.category = -15;
            info.rawId = 12;
            info.minValue = 0;
            ScriptScheduler.addScript(info);
         } else {
            (info = new BaseInfo()).type = 0;
            info.category = -15;
            info.rawId = 11;
            info.minValue = 0;
            ScriptScheduler.addScript(info);
         }

         queueEncounter(TechTree.units[44].type == 3 ? 74 : -1, -1);
         break;
      case 30:
         queueEncounter(TechTree.units[46].type == 2 ? 77 : -1, -1);
         break;
      case 36:
         queueEncounter(TechTree.units[48].type == 2 ? 81 : -1, TechTree.units[48].type == 2 ? 82 : -1);
         break;
      case 42:
         queueEncounter(TechTree.units[49].type == 2 ? 85 : -1, TechTree.units[49].type == 2 ? 86 : -1);
         break;
      case 44:
         if (TechTree.units[50].type == 2) {
            queueIfAvailable(89);
         }
         break;
      case 49:
         queueEncounter(91, -1);
         break;
      case 53:
         queueEncounter(TechTree.units[51].type == 2 ? 94 : -1, TechTree.units[51].type == 2 ? 95 : -1);
         break;
      case 57:
         queueEncounter(TechTree.units[51].type == 2 ? 96 : -1, TechTree.units[51].type == 2 ? 97 : -1);
         break;
      case 58:
         if (TechTree.units[52].type == 2) {
            queueIfAvailable(100);
         }
         break;
      case 63:
         queueEncounter(TechTree.units[52].type == 2 ? 101 : -1, TechTree.units[52].type == 2 ? 112 : -1);
      }

   }

   private static void queueTransition(int firstValue, int secondValue, short secondId) {
      BaseInfo first;
      (first = new BaseInfo()).type = 1;
      first.subType = 2;
      first.category = -8;
      first.minValue = firstValue;
      ScriptScheduler.addScript(first);
      BaseInfo second;
      (second = new BaseInfo()).type = 2;
      second.category = -3;
      second.minValue = secondValue;
      second.rawId = secondId;
      ScriptScheduler.addScript(second);
   }

   private static void queueIfAvailable(int value) {
      if (GameScreen.charges[GameScreen.comboCount2] < 10) {
         BaseInfo info;
         (info = new BaseInfo()).type = 0;
         info.category = -8;
         info.minValue = value;
         ScriptScheduler.addScript(info);
      }

   }

   // A negative value skips the optional step that would show it.
   private static void queueEncounter(int firstValue, int lastValue) {
      BaseInfo info;
      (info = new BaseInfo()).type = 0;
      info.category = -15;
      info.rawId = 102;
      info.minValue = 0;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 3;
      info.subType = 4;
      info.category = -4;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 4;
      info.category = -15;
      info.rawId = 101;
      info.minValue = 0;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 4;
      info.category = -14;
      info.rawId = 102;
      info.minValue = 1;
      ScriptScheduler.addScript(info);
      if (firstValue >= 0) {
         (info = new BaseInfo()).type = 5;
         info.subType = 6;
         info.category = -8;
         info.minValue = firstValue;
         ScriptScheduler.addScript(info);
      }

      (info = new BaseInfo()).type = firstValue >= 0 ? 6 : 5;
      info.subType = 10;
      info.category = -37;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 10;
      info.category = -5;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 21;
      info.subType = 22;
      info.category = -4;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 22;
      info.subType = 23;
      info.category = -36;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 23;
      info.subType = 24;
      info.category = -25;
      ScriptScheduler.addScript(info);
      (info = new BaseInfo()).type = 24;
      if (lastValue >= 0) {
         info.subType = 25;
      } else {
         info.subType = 26;
      }

      info.category = -7;
      info.minValue = 30;
      ScriptScheduler.addScript(info);
      if (lastValue >= 0) {
         (info = new BaseInfo()).type = 25;
         info.subType = 26;
         info.category = -8;
         info.minValue = lastValue;
         ScriptScheduler.addScript(info);
      }

      (info = new BaseInfo()).type = 26;
      info.category = -5;
      ScriptScheduler.addScript(info);
   }
}

/**
 * Schedules script records in 20 slots. Row 0 of slots holds an index into scripts, and row 1
 * holds a state: -3 free, -2 queued this tick, -1 ready, positive a tick countdown, and 0
 * finished. enqueueScript puts each matching script into a free slot. runScripts counts down and
 * fires ready slots through GameScreen.handleEvent when their condition holds, then frees finished
 * slots and queues each one's nextId. All state is static, set by the constructor.
 */
public final class ScriptScheduler {
	private static GameScreen engine;
	private static int[][] slots;
	private static int scanIndex;
	private static short nextScriptId;
	private static int currentSlot;
	private static int scriptCount;
	private static BaseInfo[] scripts;
	private static byte[] setupCommands;
	private static boolean dirty;

	public ScriptScheduler(GameScreen engine, byte[] setupCommands) {
		ScriptScheduler.engine = engine;
		scripts = new BaseInfo[128];
		scriptCount = 0;
		ScriptScheduler.setupCommands = setupCommands;
		slots = new int[2][20];
		resetSlots();
	}

	public static void resetSlots() {
		for (int i = 0; i < 20; ++i) {
			slots[0][i] = -3;
			slots[1][i] = -3;
		}
		clearScripts();
	}

	public static void clearScripts() {
		for (int i = 127; i >= 0; --i)
			scripts[i] = null;
		scriptCount = 0;
	}

	public static void addScript(BaseInfo script) {
		if (scriptCount >= 128)
			System.out.println(new StringBuffer("Script Error: script(id:").append(script.type)
					.append(") larger than script tree.").toString());
		else
			scripts[scriptCount++] = script;
	}

	public static void runScripts() {
		// Only entries queued before this call become ready, so scripts queued during the pass
		// below wait for the next call.
		for (int i = 19; i >= 0; --i)
			if (slots[1][i] == -2)
				slots[1][i] = -1;
		currentSlot = 19;
		while (currentSlot >= 0) {
			if (slots[1][currentSlot] != -3 && slots[1][currentSlot] != -2)
				if (slots[1][currentSlot] > 0) {
					--slots[1][currentSlot];
				} else if (slots[1][currentSlot] == -1) {
					// Condition -1 waits for GameScreen.waveCleared == 1. Otherwise condition >>>
					// 3 picks a quest, for example 42 picks quest 5, and the script fires when
					// that quest's status is 4.
					if (scripts[slots[0][currentSlot]].condition == -1) {
						if (GameScreen.waveCleared == 1) {
							engine.handleEvent(scripts[slots[0][currentSlot]],
									engine.findEntityIndex(scripts[slots[0][currentSlot]], -1, -1), -1);
							// After command -8 the slot is left at -1 unless handleEvent changed
							// it, so it is checked again on later calls.
							if (scripts[slots[0][currentSlot]].command != -8) {
								if (slots[1][currentSlot] == -1)
									slots[1][currentSlot] = 0;
							}
						}
					} else if (TechTree.quests[scripts[slots[0][currentSlot]].condition >>> 3].status == 4) {
						engine.handleEvent(scripts[slots[0][currentSlot]],
								engine.findEntityIndex(scripts[slots[0][currentSlot]], -1, -1), -1);
						if (scripts[slots[0][currentSlot]].command != -8) {
							if (slots[1][currentSlot] == -1)
								slots[1][currentSlot] = 0;
						}
					}
				}
			if (slots[1][currentSlot] == 0) {
				nextScriptId = scripts[slots[0][currentSlot]].nextId;
				freeSlot(currentSlot);
				if (nextScriptId > -1)
					enqueueScript(nextScriptId);
			}
			--currentSlot;
		}
		if (dirty)
			dirty = false;
	}

	/**
	 * Queues type 0, then fires at once any slot whose command is in setupCommands and whose quest
	 * status is 4. Scripts queued into higher slots are reached in the same loop. Returns true if
	 * any other queued script has command -4.
	 */
	public static boolean startMapScripts() {
		boolean found = false;
		enqueueScript(0);
		for (currentSlot = 0; currentSlot < 20; ++currentSlot) {
			if (slots[0][currentSlot] >= 0) {
				byte category = scripts[slots[0][currentSlot]].command;
				boolean inFilter = false;
				for (int i = setupCommands.length - 1; i >= 0; --i)
					if (setupCommands[i] == category) {
						inFilter = true;
						break;
					}
				if (inFilter) {
					if (TechTree.quests[scripts[slots[0][currentSlot]].condition >>> 3].status == 4) {
						engine.handleEvent(scripts[slots[0][currentSlot]],
								engine.findEntityIndex(scripts[slots[0][currentSlot]], -1, -1), -1);
						nextScriptId = scripts[slots[0][currentSlot]].nextId;
						freeSlot(currentSlot);
						if (nextScriptId > -1)
							enqueueScript(nextScriptId);
					}
				} else if (scripts[slots[0][currentSlot]].command == -4)
					found = true;
			}
		}
		return found;
	}

	public static boolean queueClearedScript() {
		return enqueueScript(-2);
	}

	/**
	 * Affects currentSlot, so it is meaningful only while a scan or takeScript has set that slot.
	 */
	public static void setDelay(int delay) {
		slots[1][currentSlot] = delay;
	}

	public static void queueScriptId(int id) {
		if (id > -1)
			enqueueScript(id);
	}

	/**
	 * Frees the slot, queues its nextId, and makes current the last slot enqueueScript claimed;
	 * returns null when nothing was queued.
	 */
	public static BaseInfo takeScript(int slot) {
		nextScriptId = scripts[slots[0][slot]].nextId;
		freeSlot(slot);
		if (nextScriptId > -1 && enqueueScript(nextScriptId)) {
			currentSlot = scanIndex;
			return scripts[slots[0][currentSlot]];
		}
		return null;
	}

	public static int getCurrentSlot() {
		return currentSlot;
	}

	private static void freeSlot(int slot) {
		dirty = true;
		slots[0][slot] = -3;
		slots[1][slot] = -3;
	}

	/**
	 * Every matching script takes the lowest slot whose state is -3. Command -1 is skipped.
	 * Command -6 redirects to param when its quest status is 4, and to nextId otherwise. A full
	 * table stops the scan and returns false.
	 */
	private static boolean enqueueScript(int type) {
		boolean found = false;
		scan: for (int idx = 0; idx < scriptCount; ++idx)
			if (scripts[idx].type == type && scripts[idx].command != -1) {
				if (scripts[idx].command != -6) {
					scanIndex = 0;
					while (slots[1][scanIndex] != -3) {
						if (++scanIndex == 20) {
							System.out.println(new StringBuffer("Script Buffer is full,script(id:").append(type)
									.append(") may lose.").toString());
							return false;
						}
					}
					slots[0][scanIndex] = idx;
					slots[1][scanIndex] = -2;
					dirty = true;
					found = true;
				} else if (TechTree.quests[scripts[idx].condition >>> 3].status == 4) {
					if (scripts[idx].param != -1)
						found |= enqueueScript(scripts[idx].param);
				} else if (scripts[idx].nextId != -1)
					found |= enqueueScript(scripts[idx].nextId);
			}
		return found;
	}
}

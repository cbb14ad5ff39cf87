//游戏状态
public final class GameState
{
    public static Sprite hero;
    public static int heroHealth[];
    public static int flags[];
    public static int activeQuests[];
    public static int activeQuestCount;
    /**
     * Each Stock's count is capped at 99 when it is constructed.
     */
    public static Stock items[];
}

//游戏状态
public final class GameState
{
    public static Sprite hero;
    public static int scores[];
    public static int flags[];
    public static int ranks[];
    public static int stage;
    public static Stock items[];
}

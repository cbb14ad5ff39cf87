/**
 * 游戏文字。界面文字说明其用途；原有的剧情、对话、名称已丢失，用编号占位。
 * 富文本标记：%n% 换行，%c0%/%c1% 高亮色，%c% 恢复默认色，%sN% 参数 N。
 */
public final class GameText {
    /** 排行榜名称。 */
    public static String[] rankingLabels = {"积分排行"};

    /** 复活菜单：0 付费复活，1 放弃。 */
    public static String[] reviveOptions = {"原地复活", "放弃复活"};

    /** 商城菜单：0 正式版，1 金币，2 折扣，3 四倍经验。 */
    public static String[] purchaseOptions = {"开通正式版", "购买25000金币", "商店六折优惠", "四倍经验"};

    /** 商城：已购买过的提示（下标 1 不用）。 */
    public static String[] purchaseResultMessages = {"您已开通正式版", "", "您已享有六折优惠", "您已开启四倍经验"};

    /** 确认框：0 覆盖存档，1 退出游戏，2 返回主菜单。 */
    public static String[] confirmPrompts = {
            "已有存档，%c0%开始新游戏将覆盖原有存档%c%。%n%是否继续？",
            "是否退出游戏？",
            "是否返回主菜单？"};

    /** 主菜单各项在 Caidan_word_1a 中的行号。 */
    public static byte[] mainMenuRows = {0, 1, 2, 3, 4, 5, 6, 7, 8, 9};

    /** 游戏内菜单（继续、商城、设置、帮助、主菜单）在 Caidan_word_1 中的行号。 */
    public static byte[] gameMenuRows = {4, 5, 6, 7, 8};

    /** 系统菜单（状态、包裹、任务、地图）在 Caidan_word_1 中的行号。 */
    public static byte[] menuRows = {0, 1, 2, 3};

    /** 世界地图区域名。 */
    public static String[] mapNames = {"地区1", "地区2", "地区3", "地区4", "地区5", "地区6", "地区7", "地区8", "地区9", "地区10"};

    /** 任务名，下标 = 任务 id - 1；53..57 是 NPC 服务 54..58 的菜单项。 */
    public static String[] questTitles = new String[58];

    /** 任务说明，下标 = 任务 id - 1。 */
    public static String[] questDescriptions = new String[53];

    /** 对话内容。 */
    public static String[] npcDialogueLines = new String[246];

    /** 人物名（0 = 主角）。 */
    public static String[] characterNames = {
            "角色1", "角色2", "角色3", "角色4", "角色5", "角色6", "角色7", "角色8", "角色9",
            "角色10", "角色11", "角色12", "角色13", "角色14", "角色15", "角色16", "角色17", "角色18"};

    /** 敌人名，下标 = 类型 - 6。 */
    public static String[] enemyNames = {
            "敌人1", "敌人2", "敌人3", "敌人4", "敌人5", "敌人6", "敌人7", "敌人8", "敌人9",
            "敌人10", "敌人11", "敌人12", "敌人13", "敌人14", "敌人15", "敌人16", "敌人17", "敌人18"};

    /** 挑战结果：1 到达波数，2 击败敌人，3 击败精英。 */
    public static String[] statLabels = {"", "到达波数", "击败敌人", "击败精英"};

    /** 小地图图例：当前位置、已探索、未探索。 */
    public static String[] mapLegendLabels = {"当前位置", "已探索", "未探索"};

    /** 剧情（9 = 结局）。 */
    public static String[] storyChapters = {"剧情1", "剧情2", "剧情3", "剧情4", "剧情5", "剧情6", "剧情7", "剧情8", "剧情9", "剧情10"};

    /** 读取关卡时的小提示。 */
    public static String[] gameTips = {"小提示1"};

    /** 提示框：0 提示，1 打开宝箱，2 存档，3 无物可卖，4+金额+5 出售任务物品。 */
    public static String[] noticeTexts = {
            "提示",
            "是否打开？",
            "是否保存游戏？",
            "没有可以出售的物品。",
            "出售任务物品可获得%c0%",
            "%c%金币，是否出售？"};

    /** 第一关的操作提示。 */
    public static String[] controlHints = {"按5键攻击"};

    /** 关卡脚本显示的消息。 */
    public static String[] scriptMessages = {"消息1", "消息2", "消息3", "消息4", "消息5", "消息6", "消息7", "消息8", "消息9", "消息10"};

    /** 采集到的物品名，下标 = 物品 id - 8。 */
    public static String[] craftItemNames = {
            "物品8", "物品9", "物品10", "物品11", "物品12", "物品13",
            "物品14", "物品15", "物品16", "物品17", "物品18", "物品19"};

    /** 物品名，下标 = 物品 id。 */
    public static String[] itemNames = {
            "物品0", "物品1", "物品2", "物品3", "物品4", "物品5", "物品6", "物品7", "物品8", "物品9",
            "物品10", "物品11", "物品12", "物品13", "物品14", "物品15", "物品16", "物品17", "物品18", "物品19",
            "物品20", "物品21", "物品22", "物品23", "物品24", "物品25", "物品26", "物品27", "炸弹", "物品29",
            "物品30"};

    /** 拾取时飘出的文字：0..4 增益，5..9 物品 8..12，12 炸弹，13/14 物品 5/6，15 金币，16..19 武器 1..4。 */
    public static String[] pickupTexts = {
            "攻击提升", "获得增益", "速度提升", "暴击提升", "能量回满",
            "物品8+", "物品9+", "物品10+", "物品11+", "物品12+",
            "", "",
            "炸弹+", "物品5+", "物品6+", "金币+",
            "获得物品1", "获得物品2", "获得物品3", "获得物品4"};

    /** 商店：0 道具店标题，1 补给店标题，2 购买数量，3 总价。 */
    public static String[] shopMenuLabels = {"道具商店", "补给商店", "请选择购买数量", "总价："};

    /** 物品说明，下标 = 物品 id；武器 0..4 显示属性参数。 */
    public static String[] itemDescriptions = new String[31];

    /** 武器强化：0 武器列表标题，1 强化标题，2 已满级，3 成功，4 失败。 */
    public static String[] weaponRefineMessages = {"选择武器", "武器强化", " 已满级", "强化成功", "强化失败"};

    /** 商店提示：5 数量已满，6 金币不足（0..4 不用）。 */
    public static String[] messages = {"", "", "", "", "", "数量已达上限", "金币不足"};

    /** 包裹分页名（0..4），5 = 没有物品。 */
    public static String[] categoryNames = {"武器", "补给", "材料", "宝物", "任务", "没有物品"};

    /** 包裹弹出菜单：0 装备，1 使用，2 取消，3 已装备，4 已使用。 */
    public static String[] bagOptions = {"装备", "使用", "取消", "装备成功", "使用成功"};

    static {
        // Entry i holds quest i + 1, so quest 1 sits at index 0. The loop runs to 53, which fills
        // questDescriptions completely.
        for (int i = 0; i < 53; i++) {
            questTitles[i] = "任务" + (i + 1);
            questDescriptions[i] = "任务说明" + (i + 1);
        }
        // Slots 53..57 are menu entries for NPC services 54..58, not quests. They have no
        // description, which is why questDescriptions stops at 53 entries.
        questTitles[53] = "购买道具";
        questTitles[54] = "强化武器";
        questTitles[55] = "离开";
        questTitles[56] = "出售任务物品";
        questTitles[57] = "购买补给";
        // Dialogue text is numbered from 1, so index 0 reads "对话1" and the last of the 246 reads
        // "对话246".
        for (int i = 0; i < npcDialogueLines.length; i++) {
            npcDialogueLines[i] = "对话" + (i + 1);
        }
        // Item ids 0..4 are weapons and share one template. %s0%..%s4% are filled with attack,
        // critical, HP, energy and effect, one per line through %n%, so reordering the parts
        // changes which value lands on which line.
        for (int i = 0; i < 5; i++) {
            itemDescriptions[i] = "攻击：%s0%%n%暴击：%s1%%n%生命：%s2%%n%能量：%s3%%n%特效：%s4%";
        }
        // Starts at 5 so the weapon templates stay. The 31 descriptions match the 31 entries of
        // itemNames, keeping "index = item id" valid for both.
        for (int i = 5; i < itemDescriptions.length; i++) {
            itemDescriptions[i] = "物品说明" + i;
        }
    }
}

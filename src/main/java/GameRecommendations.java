/*
 * Loads a list of recommended games and one more-games entry from configured lookup values, and
 * opens their links through the MIDlet. The constructor reads the more-games description and link.
 * loadGames then fills three parallel arrays of names, descriptions and links that share one
 * index. Images come from numbered resources that use the same index.
 */
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

public final class GameRecommendations {
   private GamePlatformCanvas config;
   private MIDlet midlet;
   private int count = 0;
   private String moreDescription = null;
   private String moreUrl = null;
   private String[] names = null;
   private String[] descriptions = null;
   private String[] urls = null;

   public GameRecommendations(GamePlatformCanvas config, MIDlet midlet) {
      this.config = config;
      this.midlet = midlet;
      this.moreDescription = GamePlatformCanvas.lookupValue("更多游戏_描述");
      this.moreUrl = GamePlatformCanvas.lookupValue("更多游戏_链接地址");
      this.loadGames();
   }

   public final boolean hasMoreGames() {
      // The description and the link are each compared with the empty literal. If either matches,
      // there is no more-games entry.
      if (this.moreDescription == "") {
         return false;
      } else {
         return this.moreUrl != "";
      }
   }

   public final String getMoreDescription() {
      return this.moreDescription;
   }

   public final void openMoreLink() {
      try {
         // platformRequest failures are swallowed, so nothing is reported when the link cannot be
         // opened.
         this.midlet.platformRequest(this.moreUrl);
      } catch (Exception e) {
      }
   }

   // Reads numbered entries until one of the three values is missing.
   private void loadGames() {
      String name;
      String description;
      String url;
      // The && chain stops at the first empty value, so the remaining lookups for that index are
      // skipped. A gap in any of the three keys ends the list.
      while ((name = GamePlatformCanvas.lookupValue("精彩推荐_游戏名_" + this.count)) != ""
         && (description = GamePlatformCanvas.lookupValue("精彩推荐_游戏简介_" + this.count)) != ""
         && (url = GamePlatformCanvas.lookupValue("精彩推荐_链接地址_" + this.count)) != "") {
         ++this.count;
         // Each entry grows all three arrays by one and copies the old contents, keeping them as
         // long as count. With no entries the arrays stay null.
         if (this.count == 1) {
            this.names = new String[this.count];
            this.descriptions = new String[this.count];
            this.urls = new String[this.count];
            this.names[0] = name;
            this.descriptions[0] = description;
            this.urls[0] = url;
         } else {
            String[] newNames = new String[this.count];
            System.arraycopy(this.names, 0, newNames, 0, this.count - 1);
            newNames[this.count - 1] = name;
            this.names = newNames;
            String[] newDescriptions = new String[this.count];
            System.arraycopy(this.descriptions, 0, newDescriptions, 0, this.count - 1);
            newDescriptions[this.count - 1] = description;
            this.descriptions = newDescriptions;
            String[] newUrls = new String[this.count];
            System.arraycopy(this.urls, 0, newUrls, 0, this.count - 1);
            newUrls[this.count - 1] = url;
            this.urls = newUrls;
         }
      }
   }

   public final int getCount() {
      return this.count;
   }

   public final String getName(int index) {
      // Throws if index is not below count, or when no entries were loaded and the arrays are
      // null.
      return this.names[index];
   }

   public final String getDescription(int index) {
      return this.descriptions[index];
   }

   public static Image loadImage(int index) {
      Image image = null;

      try {
         // Resource names follow the list index, so index 2 reads /rec2.png. A missing or
         // unreadable image gives null.
         image = Image.createImage("/rec" + index + ".png");
      } catch (Exception e) {
      }

      return image;
   }

   public final void openLink(int index) {
      try {
         this.midlet.platformRequest(this.urls[index]);
      } catch (Exception e) {
      }
   }
}

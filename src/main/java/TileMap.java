/*
 * Loads a binary scene file "<name>.sce" and draws its tile layers onto a 320x240 screen.
 * loadScene reads the whole file into memory, then parses it little-endian through a shared
 * cursor, readPos. The sections come in a fixed order: image table, up to four tile layers,
 * collision grid, objects with typed events. Bits of a flags word decide which of the last three
 * are present. Tile images are ImageCache ids, acquired for the new scene after the previous
 * scene's names are released. paint draws a layer tile by tile, or through a wrap-around offscreen
 * buffer once setLayerBuffered enables one for that layer.
 */
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class TileMap {
   private InputStream resourceStream;
   private int dataLength;
   private byte[] sceneData;
   /**
    * Byte offset of the next read into sceneData; every read* helper advances it.
    */
   private int readPos;
   private byte lastByte;
   private short lastShort;
   private int lastInt;
   private String lastString;
   /**
    * Bits 1, 2, 4 and 8 each add one tile layer; bit 16 means objects follow and bit 32 means a
    * collision grid follows.
    */
   private short layerFlags;
   private int[] layerWidths;
   private int[] layerHeights;
   private int screenWidth = 320;
   private int screenHeight = 240;
   /**
    * Visible tile counts plus one spare column or row, so a view that is not tile-aligned is still
    * fully covered.
    */
   private int viewCols;
   private int viewRows;
   public int mapWidth;
   public int mapHeight;
   public byte tileWidth;
   public byte tileHeight;
   /**
    * Indexed [x][y] in the reduced mapWidth/mapHeight units.
    */
   private byte[][] collisionGrid;
   private int imageCount;
   private String[] imageNames;
   /**
    * ImageCache ids, parallel to imageNames; tile cells store these ids, not table indexes.
    */
   private int[] imageIds;
   /**
    * Names of the last scene, kept only until readImageTable releases them.
    */
   private String[] previousImageNames;
   private boolean[] wrapX;
   private boolean[] wrapY;
   private int[] cellTile;
   private int drawOffsetX;
   private int drawOffsetY;
   private Graphics[] layerGraphics;
   private Image[] layerImages;
   /**
    * Tile position at the last paint of each layer; paint compares it to decide between an
    * incremental and a full buffer redraw.
    */
   private int[] lastTileX;
   private int[] lastTileY;
   /**
    * Ring-buffer origin per layer: the buffer column/row that currently maps to the leftmost/top
    * visible tile.
    */
   private int[] scrollX;
   private int[] scrollY;
   private int stripX;
   private int stripY;
   private int tileX;
   private int tileY;
   /**
    * Reused return value of getTileCell: image id, source column, source row; each call overwrites
    * it.
    */
   private int[] tileBuffer = new int[3];
   /**
    * Indexed [layer][col][row]; -1 marks an empty cell.
    */
   private short[][][] tileImages;
   /**
    * Tile position inside the source image, in tile units; tileSrcRow matches it for rows.
    */
   private byte[][][] tileSrcCol;
   private byte[][][] tileSrcRow;
   private int backgroundColor = 0;
   private Runtime runtime;
   private long freeMemory;
   public int layerCount;
   public int objectCount;
   public short[] objectTypes;
   public int[] objectX;
   public int[] objectY;
   /**
    * Per-object event count; the event arrays are parallel, indexed [object][event].
    */
   public int[] eventCount;
   public short[][] eventValueTypes;
   public short[][] eventKeys;
   public byte[][] eventBytes;
   public short[][] eventShorts;
   public int[][] eventInts;
   public String[][] eventStrings;
   /**
    * The arguments are not stored; the screen size stays 320x240.
    */
   public TileMap(int width, int height) {
   }

   /**
    * Call before paint, getCollision or setLayerBuffered, since those read the arrays built here.
    */
   public final void loadScene(String name) {
      this.previousImageNames = this.imageNames;
      this.imageNames = null;
      this.imageIds = null;

      try {
         this.resourceStream = this.getClass().getResourceAsStream((new StringBuffer(String.valueOf(name))).append(".sce").toString());
         if (this.resourceStream == null) {
            System.out.println((new StringBuffer(String.valueOf(name))).append(".sce not exist!").toString());
            return;
         }

         this.dataLength = 0;

         // The resource stream's length is unknown, so the file is read once to count bytes, then
         // reopened and read fully into an exact-size buffer.
         while(this.resourceStream.read() != -1) {
            ++this.dataLength;
         }

         this.resourceStream.close();
         this.resourceStream = this.getClass().getResourceAsStream((new StringBuffer(String.valueOf(name))).append(".sce").toString());
         this.sceneData = new byte[this.dataLength];
         new DataInputStream(this.resourceStream).readFully(this.sceneData, 0, this.dataLength);
         this.resourceStream.close();
      } catch (IOException e) {
         System.out.println((new StringBuffer(String.valueOf(name))).append(".sce not exist!").toString());
         return;
      }

      this.readPos = 0;
      this.mapWidth = this.readInt();
      this.mapHeight = this.readInt();
      this.tileWidth = this.readByte();
      this.tileHeight = this.readByte();
      // With tileWidth 16: (320 + 15) / 16 + 1 = 21 columns; with tileHeight 16, rows = 15 + 1 =
      // 16.
      this.viewCols = (this.screenWidth + this.tileWidth - 1) / this.tileWidth + 1;
      this.viewRows = (this.screenHeight + this.tileHeight - 1) / this.tileHeight + 1;
      // Divides by 16 after the view sizes are computed; e.g. 640 becomes 40. The collision grid
      // and getCollision use these reduced sizes.
      this.mapWidth >>= 4;
      this.mapHeight >>= 4;
      this.layerFlags = this.readShort();
      this.layerCount = 0;
      if ((this.layerFlags & 1) == 1) {
         ++this.layerCount;
      }

      if ((this.layerFlags & 2) == 2) {
         ++this.layerCount;
      }

      if ((this.layerFlags & 4) == 4) {
         ++this.layerCount;
      }

      if ((this.layerFlags & 8) == 8) {
         ++this.layerCount;
      }

      // Sections must be parsed in file order because each one starts where the previous one left
      // readPos.
      this.readImageTable();
      if ((this.layerFlags & 15) != 0) {
         this.readLayers();
      }

      if ((this.layerFlags & 32) == 32) {
         this.readCollision();
      }

      if ((this.layerFlags & 16) == 16) {
         this.readObjects();
      }

      // Drops the raw buffer once parsing is finished; the parsed arrays keep everything that is
      // needed.
      this.sceneData = null;
   }

   /**
    * Releases every image id of the current scene, then drops the parsed arrays; loadScene is
    * needed before drawing again.
    */
   public final void unload() {
      for(int i = this.imageCount - 1; i >= 0; --i) {
         ImageCache.releaseImageAt(this.imageIds[i]);
         this.imageIds[i] = -1;
      }

      ImageCache.flushUnloads();
      this.layerWidths = null;
      this.layerHeights = null;
      this.collisionGrid = null;
      this.imageNames = null;
      this.previousImageNames = null;
      this.tileBuffer = null;
      this.cellTile = null;
      this.tileImages = null;
      this.tileSrcCol = null;
      this.tileSrcRow = null;
      this.wrapX = null;
      this.wrapY = null;
      this.objectTypes = null;
      this.objectX = null;
      this.objectY = null;
      this.eventCount = null;
      this.eventValueTypes = null;
      this.eventKeys = null;
      this.eventBytes = null;
      this.eventShorts = null;
      this.eventInts = null;
      this.eventStrings = null;
   }

   private byte readByte() {
      this.lastByte = this.sceneData[this.readPos++];
      return this.lastByte;
   }

   private short readShort() {
      // Little-endian: bytes 0x34, 0x12 give 0x1234; + 256 & 255 turns each signed byte into
      // 0..255 before shifting.
      this.lastShort = (short)((this.sceneData[this.readPos++] + 256 & 255) + ((this.sceneData[this.readPos++] + 256 & 255) << 8));
      return this.lastShort;
   }

   private int readInt() {
      // Same byte order as readShort over four bytes, so a top byte of 0x80 or more gives a
      // negative int.
      this.lastInt = (this.sceneData[this.readPos++] + 256 & 255) + ((this.sceneData[this.readPos++] + 256 & 255) << 8) + ((this.sceneData[this.readPos++] + 256 & 255) << 16) + ((this.sceneData[this.readPos++] + 256 & 255) << 24);
      return this.lastInt;
   }

   // Reads a zero-terminated string stored in a fixed-size field.
   private String readString(int length) {
      byte[] bytes = new byte[length];

      int count;
      for(count = 0; count < length; ++count) {
         bytes[count] = this.readByte();
         if (bytes[count] == 0) {
            // Skips the rest of the field so readPos always ends at its end: length 32 with a zero
            // at index 5 reads 6 bytes and skips 26. Without a zero, all length bytes become the
            // string.
            this.readPos += length - 1 - count;
            break;
         }
      }

      this.lastString = new String(bytes, 0, count);
      return this.lastString;
   }

   private void readImageTable() {
      this.imageCount = this.readInt();
      this.imageNames = new String[this.imageCount];
      this.imageIds = new int[this.imageCount];
      int i;
      // Old names are released before new ones are acquired, so a name used by both scenes is
      // released and then acquired again.
      if (this.previousImageNames != null) {
         for(i = this.previousImageNames.length - 1; i >= 0; --i) {
            ImageCache.releaseImage(this.previousImageNames[i]);
         }
      }

      for(i = 0; i < this.imageCount; ++i) {
         this.imageNames[i] = this.readString(32);
         this.imageIds[i] = ImageCache.acquireImage(this.imageNames[i]);
      }

      // Skips two bytes that follow the image table.
      this.readPos += 2;
   }

   private void readLayers() {
      this.wrapX = new boolean[this.layerCount];
      this.wrapY = new boolean[this.layerCount];
      this.layerWidths = new int[this.layerCount];
      this.layerHeights = new int[this.layerCount];
      this.tileImages = new short[this.layerCount][][];
      this.tileSrcCol = new byte[this.layerCount][][];
      this.tileSrcRow = new byte[this.layerCount][][];

      for(int layer = 0; layer < this.layerCount; ++layer) {
         this.wrapX[layer] = false;
         this.wrapY[layer] = false;
         this.layerWidths[layer] = this.readInt();
         this.layerHeights[layer] = this.readInt();
         // Cells are stored [col][row] although the file lists them row by row.
         this.tileImages[layer] = new short[this.layerWidths[layer]][this.layerHeights[layer]];
         this.tileSrcCol[layer] = new byte[this.layerWidths[layer]][this.layerHeights[layer]];
         this.tileSrcRow[layer] = new byte[this.layerWidths[layer]][this.layerHeights[layer]];

         for(int row = 0; row < this.layerHeights[layer]; ++row) {
            for(int col = 0; col < this.layerWidths[layer]; ++col) {
               short raw;
               // A masked value of 0xF3FF marks an empty cell; otherwise the top four bits pick the image.
               if (((raw = this.readShort()) & '\uf3ff') == '\uf3ff') {
                  this.tileImages[layer][col][row] = -1;
               } else {
                  // Bits 10 and 11 are ignored both by the empty test and by the masks below. For
                  // raw 0x2025: image index (0x2C25 + 65536) >> 12 & 15 = 2; low 10 bits 37; with
                  // tileWidth 16, column 37 & 15 = 5 and row 37 * 16 >> 8 = 2.
                  short packed = (short)(raw | 0xffff0c00);
                  this.tileImages[layer][col][row] = (short)this.imageIds[packed + 65536 >> 12 & 15];
                  this.tileSrcCol[layer][col][row] = (byte)(packed & 256 / this.tileWidth - 1);
                  this.tileSrcRow[layer][col][row] = (byte)((packed & 1023) * this.tileWidth >> 8);
               }
            }
         }
      }

      // Buffering state is recreated on each load, so setLayerBuffered must be called again
      // afterwards.
      this.layerGraphics = new Graphics[this.layerCount];
      this.layerImages = new Image[this.layerCount];
      this.lastTileX = new int[this.layerCount];
      this.lastTileY = new int[this.layerCount];
      this.scrollX = new int[this.layerCount];
      this.scrollY = new int[this.layerCount];
   }

   private void readCollision() {
      // Read row by row, one byte per cell.
      this.collisionGrid = new byte[this.mapWidth][this.mapHeight];

      for(int y = 0; y < this.mapHeight; ++y) {
         for(int x = 0; x < this.mapWidth; ++x) {
            this.collisionGrid[x][y] = this.readByte();
         }
      }

   }

   private void readObjects() {
      this.objectCount = this.readInt();
      if (this.objectCount != 0) {
         this.objectTypes = new short[this.objectCount];
         this.objectX = new int[this.objectCount];
         this.objectY = new int[this.objectCount];
         this.eventCount = new int[this.objectCount];
         this.eventValueTypes = new short[this.objectCount][];
         this.eventKeys = new short[this.objectCount][];
         this.eventBytes = new byte[this.objectCount][];
         this.eventShorts = new short[this.objectCount][];
         this.eventInts = new int[this.objectCount][];
         this.eventStrings = new String[this.objectCount][];

         for(int obj = 0; obj < this.objectCount; ++obj) {
            this.objectTypes[obj] = this.readShort();
            this.objectX[obj] = this.readInt();
            this.objectY[obj] = this.readInt();
            // Skips 36 bytes of each object record that are not read.
            this.readPos += 36;
            this.eventCount[obj] = this.readInt();
            this.eventValueTypes[obj] = new short[this.eventCount[obj]];
            this.eventKeys[obj] = new short[this.eventCount[obj]];
            this.eventBytes[obj] = new byte[this.eventCount[obj]];
            this.eventShorts[obj] = new short[this.eventCount[obj]];
            this.eventInts[obj] = new int[this.eventCount[obj]];
            this.eventStrings[obj] = new String[this.eventCount[obj]];

            for(int ev = 0; ev < this.eventCount[obj]; ++ev) {
               this.eventValueTypes[obj][ev] = this.readShort();
               this.eventKeys[obj][ev] = this.readShort();
               // Types 0, 1 and 2 read a byte, short or int. Any other type is a string of type -
               // 3 bytes, e.g. 35 reads a 32-byte field. Only the array matching the type is
               // filled for that event.
               switch(this.eventValueTypes[obj][ev]) {
               case 0:
                  this.eventBytes[obj][ev] = this.readByte();
                  break;
               case 1:
                  this.eventShorts[obj][ev] = this.readShort();
                  break;
               case 2:
                  this.eventInts[obj][ev] = this.readInt();
                  break;
               default:
                  this.eventStrings[obj][ev] = this.readString(this.eventValueTypes[obj][ev] - 3);
               }
            }
         }

      }
   }

   // Coordinates outside the layer wrap around.
   private int[] getTileCell(int layer, int x, int y) {
      // Without layers only slot 0 is set to -1, which paint treats as an empty cell.
      if (this.tileImages == null) {
         this.tileBuffer[0] = -1;
         return this.tileBuffer;
      } else {
         if (x >= this.layerWidths[layer]) {
            x %= this.layerWidths[layer];
         } else if (x < 0) {
            // With width 10, x = 23 becomes 3 and x = -3 becomes 10 + (-3) = 7.
            x = this.layerWidths[layer] + x % this.layerWidths[layer];
         }

         if (y >= this.layerHeights[layer]) {
            y %= this.layerHeights[layer];
         } else if (y < 0) {
            y = this.layerHeights[layer] + y % this.layerHeights[layer];
         }

         this.tileBuffer[0] = this.tileImages[layer][x][y];
         this.tileBuffer[1] = this.tileSrcCol[layer][x][y];
         this.tileBuffer[2] = this.tileSrcRow[layer][x][y];
         return this.tileBuffer;
      }
   }

   public final byte getCollision(int x, int y) {
      if (this.collisionGrid == null) {
         return 0;
      } else {
         // Coordinates outside the grid count as 1; a scene without collision data reports 0
         // everywhere.
         return x < this.mapWidth && y < this.mapHeight && x >= 0 && y >= 0 ? this.collisionGrid[x][y] : 1;
      }
   }

   public final String getBackgroundImageName(int index) {
      // An index past the table prints a message and yields a single space instead of throwing.
      if (index >= this.imageNames.length) {
         System.out.println("index overflow when call sceneLibrary.getBGImageName");
         return " ";
      } else {
         return this.imageNames[index];
      }
   }

   public final void setLayerBuffered(int layer, boolean enabled) {
      if (enabled) {
         System.gc();
         this.runtime = Runtime.getRuntime();
         this.freeMemory = this.runtime.freeMemory();
         // The needed size is estimated at 2 bytes per buffer pixel: 21 * 16 * 16 * 16 << 1 =
         // 172032 bytes for 16-pixel tiles. The buffer is only created when free memory exceeds
         // that.
         if (this.freeMemory > this.viewCols * this.tileWidth * this.viewRows * this.tileHeight << 1) {
            System.out.println((new StringBuffer("Use ")).append(this.viewCols * this.tileWidth * this.viewRows * this.tileHeight << 1).append(" Byte to create a ").append(this.viewCols * this.tileWidth).append("*").append(this.viewRows * this.tileHeight).append(" map buffer for layer ").append(layer).toString());
            this.layerImages[layer] = null;
            this.layerGraphics[layer] = null;
            this.layerImages[layer] = Image.createImage(this.viewCols * this.tileWidth, this.viewRows * this.tileHeight);
            // Starts the ring origin mid-buffer, e.g. 10 and 8. Clearing layerGraphics above
            // forces the next paint into a full redraw.
            this.scrollX[layer] = this.viewCols >> 1;
            this.scrollY[layer] = this.viewRows >> 1;
            return;
         }

         System.out.println((new StringBuffer("Map buffer create failed. Need memory:")).append(this.viewCols * this.tileWidth * this.viewRows * this.tileHeight << 1).append(" byte / Current memory:").append(this.freeMemory).append(" byte.").toString());
      } else {
         System.out.print((new StringBuffer("Close map buffer on layer ")).append(layer).toString());
         if (this.layerImages[layer] != null) {
            System.out.println((new StringBuffer(" and release ")).append(this.viewCols * this.tileWidth * this.viewRows * this.tileHeight << 1).append(" Byte memory.").toString());
         } else {
            System.out.println(".");
         }

         // With both cleared, paint falls back to drawing this layer directly.
         this.layerImages[layer] = null;
         this.layerGraphics[layer] = null;
      }

   }

   public final void setBackgroundColor(int color) {
      this.backgroundColor = color;
   }

   public final void paint(Graphics g, int layer, int x, int y) {
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      this.tileX = x / this.tileWidth;
      this.tileY = y / this.tileHeight;
      int i;
      int j;
      // Unbuffered path: walks the visible tiles and draws each straight to the screen. The pixel
      // offset still advances past cells outside a non-wrapping layer, so the remaining tiles stay
      // in place.
      if (this.layerImages[layer] == null) {
         this.drawOffsetX = -(x % this.tileWidth);

         for(i = this.tileX; i < this.viewCols + this.tileX; ++i) {
            if (this.wrapX[layer] || i >= 0 && i < this.layerWidths[layer]) {
               this.drawOffsetY = -(y % this.tileHeight);

               for(j = this.tileY; j < this.viewRows + this.tileY; ++j) {
                  if (this.wrapY[layer] || j >= 0 && j < this.layerHeights[layer]) {
                     this.cellTile = this.getTileCell(layer, i, j);
                     if (this.cellTile[0] > -1 && ImageCache.images[this.cellTile[0]] != null) {
                        // The clip limits the draw to one tile cell, and the image is shifted so
                        // that the tile at (col, row) of the source lands in it; anchor 20 is TOP
                        // | LEFT.
                        g.setClip(this.drawOffsetX, this.drawOffsetY, this.tileWidth, this.tileHeight);
                        g.drawImage(ImageCache.images[this.cellTile[0]], this.drawOffsetX - this.cellTile[1] * this.tileWidth, this.drawOffsetY - this.cellTile[2] * this.tileHeight, 20);
                     }
                  }

                  this.drawOffsetY += this.tileHeight;
               }
            }

            this.drawOffsetX += this.tileWidth;
         }
      } else {
         // The layer image is a wrap-around ring buffer; after a one-tile scroll only the newly exposed column and row are redrawn.
         if (this.layerGraphics[layer] != null && Math.abs(this.tileX - this.lastTileX[layer]) <= 1 && Math.abs(this.tileY - this.lastTileY[layer]) <= 1) {
            if (this.tileX != this.lastTileX[layer] || this.tileY != this.lastTileY[layer]) {
               this.layerGraphics[layer].setColor(this.backgroundColor);
               if (this.tileX != this.lastTileX[layer]) {
                  if (this.tileX < this.lastTileX[layer]) {
                     // Scrolling left: the origin moves back one column first, and the new
                     // leftmost map column tileX is drawn into it.
                     this.scrollX[layer] = (this.scrollX[layer] + this.viewCols - 1) % this.viewCols;
                     this.stripX = this.tileX;
                  } else {
                     // Scrolling right: the new rightmost column overwrites the ring column at the
                     // old origin, which has just left the view; the origin advances afterwards.
                     this.stripX = this.tileX + this.viewCols - 1;
                  }

                  // When Y changes in the same frame, stripY gives the row rotation for this
                  // column, so its cells match the origin the rows will have after the Y step.
                  if (this.tileY < this.lastTileY[layer]) {
                     this.stripY = (this.scrollY[layer] + this.viewRows - 1) % this.viewRows;
                  } else if (this.tileY > this.lastTileY[layer]) {
                     this.stripY = (this.scrollY[layer] + 1) % this.viewRows;
                  } else {
                     this.stripY = this.scrollY[layer];
                  }

                  if (this.wrapX[layer] || this.stripX >= 0 && this.stripX < this.layerWidths[layer]) {
                     for(i = 0; i < this.viewRows; ++i) {
                        if (this.wrapY[layer] || i + this.tileY >= 0 && i + this.tileY < this.layerHeights[layer]) {
                           this.cellTile = this.getTileCell(layer, this.stripX % this.layerWidths[layer], (i + this.tileY) % this.layerHeights[layer]);
                           this.drawOffsetX = this.scrollX[layer] * this.tileWidth;
                           // Visible row i goes to ring row (i + stripY) mod viewRows, split into
                           // two ranges to avoid the modulo.
                           if (i < this.viewRows - this.stripY) {
                              this.drawOffsetY = (i + this.stripY) * this.tileHeight;
                           } else {
                              this.drawOffsetY = (i - (this.viewRows - this.stripY)) * this.tileHeight;
                           }

                           if (this.cellTile[0] > -1) {
                              if (ImageCache.images[this.cellTile[0]] != null) {
                                 this.layerGraphics[layer].setClip(this.drawOffsetX, this.drawOffsetY, this.tileWidth, this.tileHeight);
                                 this.layerGraphics[layer].clipRect(this.drawOffsetX, this.drawOffsetY, this.tileWidth, this.tileHeight);
                                 this.layerGraphics[layer].drawImage(ImageCache.images[this.cellTile[0]], this.drawOffsetX - this.cellTile[1] * this.tileWidth, this.drawOffsetY - this.cellTile[2] * this.tileHeight, 20);
                              }
                           } else {
                              // Empty cells are filled with the background color so the tile from
                              // the previous ring pass is cleared.
                              this.layerGraphics[layer].setClip(this.drawOffsetX, this.drawOffsetY, this.tileWidth, this.tileHeight);
                              this.layerGraphics[layer].clipRect(this.drawOffsetX, this.drawOffsetY, this.tileWidth, this.tileHeight);
                              this.layerGraphics[layer].fillRect(this.drawOffsetX, this.drawOffsetY, this.tileWidth, this.tileHeight);
                           }
                        }
                     }
                  }

                  if (this.tileX >= this.lastTileX[layer]) {
                     this.scrollX[layer] = (this.scrollX[layer] + 1) % this.viewCols;
                  }
               }

               if (this.tileY != this.lastTileY[layer]) {
                  if (this.tileY < this.lastTileY[layer]) {
                     this.scrollY[layer] = (this.scrollY[layer] + this.viewRows - 1) % this.viewRows;
                     // In this block stripX holds the new map row, not a column.
                     this.stripX = this.tileY;
                  } else {
                     this.stripX = this.tileY + this.viewRows - 1;
                  }

                  if (this.wrapY[layer] || this.stripX >= 0 && this.stripX < this.layerHeights[layer]) {
                     for(i = 0; i < this.viewCols; ++i) {
                        if (this.wrapX[layer] || i + this.tileX >= 0 && i + this.tileX < this.layerWidths[layer]) {
                           this.cellTile = this.getTileCell(layer, (i + this.tileX) % this.layerWidths[layer], this.stripX % this.layerHeights[layer]);
                           this.drawOffsetY = this.scrollY[layer] * this.tileHeight;
                           // Visible column i goes to ring column (i + scrollX) mod viewCols,
                           // using the origin already updated by the X step.
                           if (i < this.viewCols - this.scrollX[layer]) {
                              this.drawOffsetX = (i + this.scrollX[layer]) * this.tileWidth;
                           } else {
                              this.drawOffsetX = (i - (this.viewCols - this.scrollX[layer])) * this.tileWidth;
                           }

                           if (this.cellTile[0] > -1) {
                              if (ImageCache.images[this.cellTile[0]] != null) {
                                 this.layerGraphics[layer].setClip(this.drawOffsetX, this.drawOffsetY, this.tileWidth, this.tileHeight);
                                 this.layerGraphics[layer].clipRect(this.drawOffsetX, this.drawOffsetY, this.tileWidth, this.tileHeight);
                                 this.layerGraphics[layer].drawImage(ImageCache.images[this.cellTile[0]], this.drawOffsetX - this.cellTile[1] * this.tileWidth, this.drawOffsetY - this.cellTile[2] * this.tileHeight, 20);
                              }
                           } else {
                              this.layerGraphics[layer].setClip(this.drawOffsetX, this.drawOffsetY, this.tileWidth, this.tileHeight);
                              this.layerGraphics[layer].clipRect(this.drawOffsetX, this.drawOffsetY, this.tileWidth, this.tileHeight);
                              this.layerGraphics[layer].fillRect(this.drawOffsetX, this.drawOffsetY, this.tileWidth, this.tileHeight);
                           }
                        }
                     }
                  }

                  if (this.tileY >= this.lastTileY[layer]) {
                     this.scrollY[layer] = (this.scrollY[layer] + 1) % this.viewRows;
                  }
               }
            }
         } else {
            // Full redraw, taken on the first paint after buffering is enabled or after a jump of
            // more than one tile. It clears the buffer and redraws every visible tile at its ring
            // position.
            this.layerGraphics[layer] = this.layerImages[layer].getGraphics();
            this.layerGraphics[layer].setColor(this.backgroundColor);
            this.layerGraphics[layer].fillRect(0, 0, this.viewCols * this.tileWidth, this.viewRows * this.tileHeight);

            for(i = 0; i < this.viewCols; ++i) {
               if (this.wrapX[layer] || i + this.tileX >= 0 && i + this.tileX < this.layerWidths[layer]) {
                  for(j = 0; j < this.viewRows; ++j) {
                     if (this.wrapY[layer] || j + this.tileY >= 0 && j + this.tileY < this.layerHeights[layer]) {
                        this.cellTile = this.getTileCell(layer, (i + this.tileX) % this.layerWidths[layer], (j + this.tileY) % this.layerHeights[layer]);
                        if (this.cellTile[0] > -1 && ImageCache.images[this.cellTile[0]] != null) {
                           // With viewCols 21 and scrollX 10, i = 0 goes to ring column 10 and i =
                           // 11 wraps to column 0.
                           if (i < this.viewCols - this.scrollX[layer]) {
                              this.drawOffsetX = (this.scrollX[layer] + i) * this.tileWidth;
                           } else {
                              this.drawOffsetX = (i - (this.viewCols - this.scrollX[layer])) * this.tileWidth;
                           }

                           if (j < this.viewRows - this.scrollY[layer]) {
                              this.drawOffsetY = (this.scrollY[layer] + j) * this.tileHeight;
                           } else {
                              this.drawOffsetY = (j - (this.viewRows - this.scrollY[layer])) * this.tileHeight;
                           }

                           this.layerGraphics[layer].setClip(this.drawOffsetX, this.drawOffsetY, this.tileWidth, this.tileHeight);
                           this.layerGraphics[layer].clipRect(this.drawOffsetX, this.drawOffsetY, this.tileWidth, this.tileHeight);
                           this.layerGraphics[layer].drawImage(ImageCache.images[this.cellTile[0]], this.drawOffsetX - this.cellTile[1] * this.tileWidth, this.drawOffsetY - this.cellTile[2] * this.tileHeight, 20);
                        }
                     }
                  }
               }
            }
         }

         // The four blits split the ring at its origin and place each quadrant so ring column
         // scrollX and row scrollY land at the screen's top-left, shifted by the sub-tile offset.
         g.drawImage(this.layerImages[layer], -(x % this.tileWidth) - this.scrollX[layer] * this.tileWidth, -(y % this.tileHeight) - this.scrollY[layer] * this.tileHeight, 20);
         g.drawImage(this.layerImages[layer], -(x % this.tileWidth) + (this.viewCols - this.scrollX[layer]) * this.tileWidth, -(y % this.tileHeight) - this.scrollY[layer] * this.tileHeight, 20);
         g.drawImage(this.layerImages[layer], -(x % this.tileWidth) - this.scrollX[layer] * this.tileWidth, -(y % this.tileHeight) + (this.viewRows - this.scrollY[layer]) * this.tileHeight, 20);
         g.drawImage(this.layerImages[layer], -(x % this.tileWidth) + (this.viewCols - this.scrollX[layer]) * this.tileWidth, -(y % this.tileHeight) + (this.viewRows - this.scrollY[layer]) * this.tileHeight, 20);
      }

      // Restores the full-screen clip, since the tile drawing above narrowed it.
      g.setClip(0, 0, this.screenWidth, this.screenHeight);
      // Records the position so the next paint can detect a one-tile scroll.
      this.lastTileX[layer] = this.tileX;
      this.lastTileY[layer] = this.tileY;
   }
}

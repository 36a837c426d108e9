// The screen metrics that the table reads. MainGame sets them from its canvas before the table is
// made; the table then stores what it measured of its art. The art is drawn for 240 x 320.
public final class Layout {
   public static final int EDGE_MARGIN = 4;
   public static int screenWidth;
   public static int screenHeight;
   // 0 for small screens, 1 for middle ones such as 176 x 220, 2 from 240 wide
   public static int platform;
   public static int menuHeight;
   public static int topBarHeight;
   public static int footerHeight;
   public static int blackbarY;
   public static int shufflerX;
   public static int shufflerY;
   public static int loseFrameY;
   public static int coinOffsetX;
   public static int coinOffsetY;
   public static int barX;
   public static int barPadding;
   public static int arrowWidth;
   public static int[] dimensions = new int[3];

   public static void init(int width, int height) {
      screenWidth = width;
      screenHeight = height;
      if (width >= 240) {
         platform = 2;
      } else if (width >= 176) {
         platform = 1;
      } else {
         platform = 0;
      }

      // the top and bottom bars are 20 high, the wager bar 200 x 24 and an arrow 12 x 12
      menuHeight = 20;
      topBarHeight = 20;
      footerHeight = 20;
      loseFrameY = height / 3;
      coinOffsetX = 2;
      coinOffsetY = 0;
      barX = (width - 200) / 2;
      barPadding = 6;
      arrowWidth = 12;
   }

   public static void setBlackbarY(int y) {
      blackbarY = y;
   }

   public static void setShufflerPosition(int x, int y) {
      shufflerX = x;
      shufflerY = y;
   }

   public static void setDimension(int index, int value) {
      dimensions[index] = value;
   }
}

/*
 * Runs one blackjack table on a J2ME screen. The constructor draws the static scenery once into a
 * single background Image and loads the sprites, update advances a frame-stepped state machine,
 * render draws that state to the shared Graphics, and handleKey changes it from key input. Cards
 * leave the Shoe one at a time through hitPlayer, which flies a card from the shuffler over six
 * update calls. A landed card sets cardEffectPending, and update waits until render has cleared
 * it, so update and render must alternate. Once every seat from 1 to handCount has stood, the
 * dealer draws, payoutStep walks through coin payouts, wager settlement and a win or lose
 * animation, and the table then waits for a bet; animFrame, selectionCursor and callingStyle are
 * each reused by several of these phases.
 */
import java.util.Random;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class BlackjackTable {
   private static final int BUST_LIMIT = 21;
   private static final int MAX_HANDS = 6;
   private static final int CARDS_PER_HAND = 5;
   /**
    * Values passed to game.setState: STATE_ANIM while a card is flying or the calling animation
    * plays, STATE_ROUND again when either one finishes.
    */
   private static final int STATE_ROUND = 2;
   private static final int STATE_ANIM = 10;

   private MainGame game;
   private Graphics gfxShared;
   private int handCount;
   /**
    * Row 0 is the dealer and rows 1-5 the player hands; each entry is a frame index into the card
    * sheet, and -1 marks an empty slot. hitPlayer always fills the first empty slot and startRound
    * clears every row, so the filled slots of a row are always a prefix of it.
    */
   private int[][] cardSlots = new int[MAX_HANDS][CARDS_PER_HAND];
   /**
    * Final totals per seat, written when a player seat stands and for the dealer on each update
    * once all seats are done; compareWithDealer reads only these stored totals.
    */
   private int[] scoreBoard = new int[MAX_HANDS];
   /**
    * Seat whose turn it is in update; it is 0 only while the dealer is still taking its first two
    * cards.
    */
   private int currentPlayer;
   private int soundLevel;
   /**
    * Settlement step counter: 0-4 move the coins, 5 settles the wager, 6 chooses a path, 7-12 show
    * a win, 14-21 show a loss, and 13 ends the round. render also reads it to hide lost hands and
    * to time the lose flash.
    */
   private int payoutStep;
   private int dialogScroll;
   /**
    * Shoe position recorded when a bet is confirmed; drawAt and drawEnd use it for the user's
    * first two cards, and a reshuffle sets it back to 0.
    */
   private int cardsDrawnAtWager;
   /**
    * 0 wagers three quarters of the chips, 1 wagers a quarter, 2 places no wager; render picks the
    * matching label. While it is 2, seat 1 is played automatically like every other seat.
    */
   private int betMode;
   private int totalCardsDealt;
   private int chipBalance;
   private int betTotal;
   /**
    * Shared by the overlay menus and the hit/stand prompt, where 0 means hit and 1 means stand.
    * Opening one of them resets it to 0.
    */
   private int selectionCursor;
   private int dealSoundIndex;
   private int[][] seatPositions;
   /**
    * One counter for three jobs: frames 0-18 of the calling animation, frames 0-5 of a card
    * flight, and the win marker and win frame during payout. The calling animation and each
    * landing leave it at 0, which lets payout step 5 use a non-zero value to mean that the user's
    * hand won.
    */
   private int animFrame;
   private int[] flyXY = new int[2];
   /**
    * Coin frame for player hands 1-5 (index hand minus 1). Each starts at 4 and moves by one per
    * coin step, so five wins end on frame 9, five losses end at -1, and a negative value hides the
    * coin.
    */
   private int[] payCounters = new int[5];
   /**
    * x and y of each of the four calling layers; y is measured from the top of the centred band in
    * which render clips them.
    */
   private int[][] callingXY = new int[4][2];
   /**
    * 0-2, chosen at random. It first picks the calling images and their motion, then later in the
    * round it picks the win sprite and the lose frame.
    */
   private int callingStyle;
   /**
    * allSeatsDone reads entries 1 through handCount; a seat stops receiving cards once its flag is
    * set.
    */
   private boolean[] stoodFlags = new boolean[MAX_HANDS];
   private boolean roundActive;
   private boolean roundEnded;
   public boolean overlayVisible;
   /**
    * Set when a card lands and cleared by render after it plays the deal sound; update does
    * nothing in the round while it is set.
    */
   private boolean cardEffectPending;
   private boolean dealActive;
   private boolean callingActive;
   private boolean showWin;
   private boolean showLose;
   /**
    * On by default. While on, or while no wager is placed, seat 1 is played by the scorer like the
    * other seats and the hit/stand prompt never opens.
    */
   private boolean autoPlay;
   /**
    * Set by update when the user must choose hit or stand for seat 1. While it is set, update
    * skips the player-turn branch and waits for handleKey.
    */
   private boolean hitStandOpen;
   private boolean dialogVisible;
   private boolean actionMenuVisible;
   private boolean quitPromptVisible;
   private Image table;
   private Sprite spriteCard;
   private Sprite arrowAni;
   private Image cardback;
   private Image resultBackground;
   private Image bottomBar;
   private Image tvScreen;
   private Image selector;
   private Sprite soundIcon;
   private Sprite sprCoin;
   private Image lighting;
   private Sprite spriteLose;
   /**
    * Layer 0 is the band background; layers 1-3 move in update. On platform 0 only layer 0 is
    * loaded, and update's switch then moves nothing.
    */
   private Image[] calling = new Image[4];
   /**
    * All three are loaded only on platform 2; elsewhere only index 0 is set and the others stay
    * null.
    */
   private Sprite[] spriteWins = new Sprite[3];
   private ImageCanvas canvas = null;
   private HandScorer scorer = new HandScorer();
   private Shoe shoe = new Shoe();
   /**
    * Three players for the deal sound, used in turn by render, one for each landed card.
    */
   private SoundPlayer[] sndDeal = new SoundPlayer[3];
   /**
    * Holds one effect at a time: each step creates it only when it is null, and later steps
    * release it, so a new sound does not start until the previous one has been released.
    */
   private SoundPlayer sndEffect;
   private Random rng = new Random();
   private int cardWidth;
   private int cardHeight;
   private int shuffleWidth;
   private int shuffleHeight;
   private int callingHeight;
   private int callingOffset;
   private int barTop;
   private int tableHeight;

   /**
    * Composes the table, black band, logo, shuffler and both bars into one Image, so render draws
    * all the static scenery with one call. It also stores the black band and shuffler positions in
    * Layout; hitPlayer reads the shuffler position as the starting point of every flying card.
    */
   public BlackjackTable(MainGame game, int casino) {
      this.game = game;

      if (MainGame.sharedGraphics != null) {
         gfxShared = MainGame.sharedGraphics;
      }

      canvas = new ImageCanvas(Layout.screenWidth, Layout.screenHeight);
      canvas.setColour(0);
      canvas.fillArea(0, 0, Layout.screenWidth, Layout.screenHeight);

      Image imgTable = ImageLoader.load("/Casino/table" + (casino + 1) + ".png");
      tableHeight = imgTable.getHeight();
      canvas.drawImage(imgTable, 0, Layout.menuHeight);

      Image imgBlackBand = ImageLoader.load("/Casino/table-black.png");
      // Puts the centre of the band on the table's bottom edge; for example a menu height of 20, a
      // table of 200 and a band of 10 give blackbarY 215.
      Layout.setBlackbarY(Layout.menuHeight + tableHeight - imgBlackBand.getHeight() / 2);
      canvas.drawImage(imgBlackBand, 0, Layout.blackbarY);

      Image imgLogo21 = ImageLoader.load("/Casino/table21.png");
      // Centres the logo vertically in the space between the top bar and the band.
      int logoY = Layout.topBarHeight + (Layout.blackbarY - Layout.topBarHeight - imgLogo21.getHeight()) / 2;
      canvas.drawImage(imgLogo21, (Layout.screenWidth - imgLogo21.getWidth()) / 2, logoY);

      // shuffler
      Image imgShuffler = ImageLoader.load("/Casino/shuffling-machine.png");
      shuffleWidth = imgShuffler.getWidth();
      shuffleHeight = imgShuffler.getHeight();
      // Right-aligns the shuffler inside the margin, halfway down the menu area.
      Layout.setShufflerPosition(Layout.screenWidth - shuffleWidth - Layout.EDGE_MARGIN, Layout.menuHeight / 2);
      canvas.drawImage(imgShuffler, Layout.shufflerX, Layout.shufflerY);

      // TOP & BOTTOM BAR
      canvas.drawFile("/ScreenShot/basic.png", 0, 0);
      canvas.drawFile("/ScreenShot/basic2.png", 0, Layout.screenHeight - Layout.footerHeight);
      table = canvas.toImage();
      // the composed background is kept as a single Image
      canvas = null;

      try {
         cardback = Image.createImage("/Casino/cards-b.png");

         Image allCards = Image.createImage("/Casino/cards-f.png");
         // The card sheet is 4 columns by 13 rows. A Sprite numbers its frames row by row, so
         // frame f comes from column f % 4 and row f / 4.
         cardWidth = allCards.getWidth() / 4;
         cardHeight = allCards.getHeight() / 13;
         spriteCard = new Sprite(allCards, cardWidth, cardHeight);
         Layout.setDimension(2, spriteCard.getHeight());

         // the background behind the win and lose pictures
         resultBackground = Image.createImage("/ScreenShot/bg.png");

         Image arrowsImage = Image.createImage("/training/arrows.png");
         // A 2 by 2 sheet giving frames 0-3. render uses frame 0 and frame 1 as markers in the
         // overlay, frame 1 above seat 1, and frames 2 and 3 as the bar's left and right arrows.
         arrowAni = new Sprite(arrowsImage, arrowsImage.getWidth() / 2, arrowsImage.getHeight() / 2);

         bottomBar = Image.createImage("/training/bar-middle.png");
         tvScreen = Image.createImage("/tvScreen.png");
         selector = Image.createImage("/training/bar-S.png");

         // loading the player's settings for sound
         if (soundIcon == null) {
            Image soundImage = Image.createImage("/Option/opt-sound.png");
            // Four frames stacked vertically; soundLevel (0 or 3 after a toggle) is the frame that
            // render shows.
            soundIcon = new Sprite(soundImage, soundImage.getWidth(), soundImage.getHeight() / 4);
         }

         Image coinImage = Image.createImage("/Casino/coins.png");
         // Ten frames side by side, which matches the 0-9 range that payCounters can reach.
         sprCoin = new Sprite(coinImage, coinImage.getWidth() / 10, coinImage.getHeight());

         // A win sheet holds one frame on platform 0 and three elsewhere.
         int totalAnis = 3;
         if (Layout.platform == 0) {
            totalAnis = 1;
         }

         if (Layout.platform == 2) {
            Image tempImage = Image.createImage("/Casino/win1.png");
            spriteWins[0] = new Sprite(tempImage, tempImage.getWidth() / totalAnis, tempImage.getHeight());

            tempImage = Image.createImage("/Casino/win2.png");
            spriteWins[1] = new Sprite(tempImage, tempImage.getWidth() / totalAnis, tempImage.getHeight());

            tempImage = Image.createImage("/Casino/win3.png");
            spriteWins[2] = new Sprite(tempImage, tempImage.getWidth() / totalAnis, tempImage.getHeight());
         } else {
            Image tempImage = Image.createImage("/Casino/win1.png");
            spriteWins[0] = new Sprite(tempImage, tempImage.getWidth() / totalAnis, tempImage.getHeight());
         }
         lighting = Image.createImage("/Casino/lighting.png");

         // The lose sheet holds three frames, one per callingStyle. It sits centred, with its
         // bottom aligned to the bottom of the lighting image.
         if (Layout.platform != 0) {
            Image anim = Image.createImage("/Casino/lose.png");
            spriteLose = new Sprite(anim, anim.getWidth() / 3, anim.getHeight());
            spriteLose.setPosition((Layout.screenWidth - spriteLose.getWidth()) / 2,
                  Layout.loseFrameY + (lighting.getHeight() - spriteLose.getHeight()));
         }
      } catch (Exception e) {
      }

      // Only platform 2 positions all three win sprites and loads the three deal sounds. Elsewhere
      // only win sprite 0 exists and is positioned.
      if (Layout.platform == 2) {
         for (int i = 0; i < 3; i++) {
            if (spriteWins[i] != null) {
               spriteWins[i].setPosition(Layout.screenWidth / 2,
                     Layout.loseFrameY + (lighting.getHeight() - spriteWins[i].getHeight()));
            }

            if (Layout.platform == 2) {
               sndDeal[i] = new SoundPlayer();
               sndDeal[i].load("/sound/DEAL.wav", 0);
            }
         }
      } else {
         spriteWins[0].setPosition(Layout.screenWidth / 2,
               Layout.loseFrameY + (lighting.getHeight() - spriteWins[0].getHeight()));
      }

      // Splits the width into five columns; for example a width of 240 and a margin of 4 give
      // columns 47 wide.
      int seatWidth = (Layout.screenWidth - Layout.EDGE_MARGIN) / 5;
      // Centres the seat arc vertically on the table. The arc is a card height plus four thirds of
      // a card back tall, and the seats step down by thirds of a card.
      int seatArcTop = (tableHeight - (Layout.EDGE_MARGIN << 1) - spriteCard.getHeight()
            - (cardback.getHeight() << 2) / 3) / 2;

      // seat 0 is the dealer, seats 1-5 are the players
      seatPositions = new int[][]{
         {(Layout.screenWidth - spriteCard.getWidth()) / 2, Layout.menuHeight + Layout.EDGE_MARGIN},
         {Layout.EDGE_MARGIN + (seatWidth << 1), Layout.menuHeight + seatArcTop + (spriteCard.getHeight() / 3 << 2)},
         {Layout.EDGE_MARGIN + seatWidth, Layout.menuHeight + seatArcTop + spriteCard.getHeight() / 3 * 3},
         {Layout.EDGE_MARGIN, Layout.menuHeight + seatArcTop + (spriteCard.getHeight() / 3 << 1)},
         {Layout.EDGE_MARGIN + (seatWidth << 2), Layout.menuHeight + seatArcTop + (spriteCard.getHeight() / 3 << 1)},
         {Layout.EDGE_MARGIN + seatWidth * 3, Layout.menuHeight + seatArcTop + spriteCard.getHeight() / 3 * 3}};

      // The casino index seeds the shoe. The table opens with 1000 chips, no wager and auto play
      // on, and it starts the first round only when handleKey calls startRound.
      shoe.seed = (byte) casino;
      roundActive = false;
      chipBalance = 1000;
      betTotal = 0;
      betMode = 2;
      // The header shows this value until the first update recomputes it from the shoe.
      totalCardsDealt = Shoe.DECK;
      overlayVisible = false;
      dialogVisible = false;
      actionMenuVisible = false;
      selectionCursor = 0;
      dealSoundIndex = 0;
      cardEffectPending = false;
      autoPlay = true;
      quitPromptVisible = false;
   }

   /**
    * Prepares a new round with handCount player seats. Setting roundActive lets update deal, and
    * clearing roundEnded stops the betting keys.
    */
   public final void startRound(int handCount) {
      this.handCount = handCount;

      for (int i = 0; i < MAX_HANDS; i++) {
         for (int j = 0; j < CARDS_PER_HAND; j++) {
            cardSlots[i][j] = -1;
         }

         stoodFlags[i] = false;
         scoreBoard[i] = 0;
      }

      payoutStep = 0;
      // The first seat must match update's turn order: up to three hands play 1, 2, 3 and more
      // than three play 4, 5, 1, 2, 3. Both orders end with the dealer.
      if (handCount <= 3) {
         currentPlayer = 1;
      } else {
         currentPlayer = 4;
      }

      roundActive = true;
      roundEnded = false;
      dealActive = false;
      callingActive = false;
      showWin = false;
      showLose = false;

      // Coins start on frame 4 so that five losses end at -1 and five wins end at 9.
      for (int i = 0; i < 5; i++) {
         payCounters[i] = 4;
      }
   }

   /**
    * Acts only on platform 2. Any level of 0 or less mutes all sound by setting game.soundOff; a
    * positive level sets the volume of the deal sounds and any current effect.
    */
   public final void setSoundLevel(int level) {
      if (Layout.platform == 2) {
         if (level > 0) {
            soundLevel = level;
            for (int i = 0; i < 3; i++) {
               // At level 3 this gives volume 48. The other sounds use soundLevel * 20, which is
               // 60.
               sndDeal[i].setVolume(soundLevel << 4);
            }

            if (sndEffect != null) {
               sndEffect.setVolume(soundLevel << 4);
            }

            game.soundOff = false;
            return;
         }
         game.soundOff = true;
         soundLevel = 0;
      }
   }

   public final void setChips(int chips) {
      chipBalance = chips;
   }

   public final int getChips() {
      return chipBalance;
   }

   /**
    * Called once per frame. It first runs the calling animation, then keeps the shoe and the
    * dealt-card count current, and then advances either the dealer and payout sequence or the
    * player turns.
    */
   public final void update() {
      // The calling animation runs for frames 0-18. Layers move in frames 0-12, the picture holds
      // for frames 13-18, and the round then starts. For style 0 on a 240-wide screen, layer 1
      // starts at x 240 and moves 48 left in each of frames 0-4, ending at 0.
      if (callingActive) {
         // Platform 0 loads the background alone, so no layer moves and only the frames count.
         switch (calling[3] == null ? -1 : animFrame) {
            // Frame 0 plays the swipe sound and falls through to 1-4, so it also moves the layers.
            case 0:
               if (Layout.platform == 2 && !game.soundOff && sndEffect == null) {
                  sndEffect = new SoundPlayer();
                  sndEffect.load("/sound/swipe.wav", 0);
                  sndEffect.setVolume(soundLevel * 20);
                  sndEffect.play();
               }
            case 1: case 2: case 3: case 4:
               switch (callingStyle) {
                  case 0:
                     callingXY[1][0] -= Layout.screenWidth / 5;
                     // The *1000/5/1000 form works out to a truncated division by 5; on a 240-wide
                     // screen (240 + 12) / 5 moves layer 2 by 50 per frame.
                     callingXY[2][0] += (Layout.screenWidth + Layout.screenWidth / 20) * 1000 / 5 / 1000;
                     break;
                  case 1:
                     callingXY[1][0] += Layout.screenWidth / 5;
                     callingXY[2][0] -= (Layout.screenWidth + Layout.screenWidth / 12) * 1000 / 5 / 1000;
                     break;
                  case 2:
                     callingXY[1][0] -= Layout.screenWidth / 8;
                     callingXY[2][0] += (Layout.screenWidth - Layout.screenWidth / 12) / 11;
                     callingXY[3][0] -= (Layout.screenWidth - Layout.screenWidth / 12) / 11;
                     break;
                  default:
                     break;
               }
               break;
            // Frame 5 releases the swipe sound and falls through to 6-7, so the layers still move
            // on that frame.
            case 5:
               if (sndEffect != null) {
                  sndEffect.release();
                  sndEffect = null;
               }
            case 6: case 7:
               switch (callingStyle) {
                  case 0: case 1:
                     callingXY[3][1] -= calling[3].getHeight() / 3;
                     break;
                  case 2:
                     callingXY[1][0] -= Layout.screenWidth / 8;
                     callingXY[2][0] += (Layout.screenWidth - Layout.screenWidth / 12) / 11;
                     callingXY[3][0] -= (Layout.screenWidth - Layout.screenWidth / 12) / 11;
                     break;
                  default:
                     break;
               }
               break;
            // Only style 2 keeps moving in frames 8-10; its two side layers keep closing in.
            case 8: case 9: case 10:
               switch (callingStyle) {
                  case 2:
                     callingXY[2][0] += (Layout.screenWidth - Layout.screenWidth / 12) / 11;
                     callingXY[3][0] -= (Layout.screenWidth - Layout.screenWidth / 12) / 11;
                     break;
                  default:
                     break;
               }
               break;
            // Frames 11 and 12 slide the hand layer left by a third and then a half of its width;
            // style 0 also moves it down.
            case 11:
               switch (callingStyle) {
                  case 0:
                     callingXY[3][0] -= calling[3].getWidth() / 3;
                     callingXY[3][1] += calling[3].getHeight() / 10;
                     break;
                  case 1:
                     callingXY[3][0] -= calling[3].getWidth() / 3;
                     break;
                  default:
                     break;
               }
               break;
            case 12:
               switch (callingStyle) {
                  case 0:
                     callingXY[3][0] -= calling[3].getWidth() / 2;
                     callingXY[3][1] += calling[3].getHeight() / 5;
                     break;
                  case 1:
                     callingXY[3][0] -= calling[3].getWidth() / 2;
                     callingXY[3][1] += calling[3].getHeight() / 10;
                     break;
                  default:
                     break;
               }
               break;
            default:
               break;
         }

         // After 19 frames animFrame returns to 0, which the card flight needs, the calling images
         // are dropped, and the wagered round begins.
         if (++animFrame > 18) {
            animFrame = 0;
            game.setState(STATE_ROUND);
            releaseCallingAni();
            startRound(handCount);
         }
      }

      // Runs every frame, even while a menu is shown. cardsDrawnAtWager goes back to 0 so that
      // drawAt and drawEnd refer to the fresh shoe.
      if (shoe.needsReshuffle()) {
         shoe.reshuffle();
         cardsDrawnAtWager = 0;
      }

      totalCardsDealt = Shoe.DECK - shoe.cardsRemaining();

      // The round stays still while the overlay is shown, while betting between rounds, and while
      // a landed card waits for render.
      if (overlayVisible || !roundActive || cardEffectPending) {
         return;
      }

      // From here on, all player hands are settled; the dealer completes its hand first, one card
      // per pass.
      if (allSeatsDone()) {
         scorer.scoreHand(cardSlots[0]);
         scoreBoard[0] = scorer.total();
         // the dealer draws below 16
         if (cardSlots[0][4] == -1 && scoreBoard[0] < 16) {
            hitPlayer(0);
            return;
         }

         switch (payoutStep) {
            // Each of steps 0-4 moves every hand's coin by the result of compareWithDealer. For
            // example a winning hand goes from 4 through 5, 6, 7, 8 to 9, a losing hand from 4
            // down to -1, and a hand that busts along with the dealer stays at 4.
            case 0: case 1: case 2: case 3: case 4:
               if (Layout.platform == 2 && !game.soundOff && sndEffect == null) {
                  sndEffect = new SoundPlayer();
                  sndEffect.load("/sound/coin.wav", 0);
                  sndEffect.setVolume(soundLevel * 20);
                  sndEffect.play();
               }

               for (int i = 0; i < 5; i++) {
                  payCounters[i] += compareWithDealer(i + 1);
               }

               payoutStep++;
               return;
            // Only seat 1 holds a wager. A win pays back double, so a bet of 750 returns 1500, and
            // a tie, which happens only when both bust, returns the 750. A loss returns nothing.
            // animFrame becomes non-zero only on a win, because the win path alone increments it.
            case 5:
               if (betMode != 2) {
                  if (compareWithDealer(1) > 0) {
                     if (betTotal > 0) {
                        chipBalance += betTotal << 1;
                        betTotal = 0;
                     }
                     animFrame++;
                  } else if (compareWithDealer(1) == 0 && betTotal > 0) {
                     chipBalance += betTotal;
                     betTotal = 0;
                  }
               }

               // rng.nextInt() % 3 lies between -2 and 2, and negating the value when it is 0 or
               // less folds it into 0-2; for example -2 becomes 2.
               if ((callingStyle = rng.nextInt() % 3) <= 0) {
                  callingStyle = -callingStyle;
               }
               payoutStep++;
               return;
            // A non-zero animFrame leads to the win path (step 7); otherwise a lost wager leads to
            // the lose path (14), and a round without a wager goes straight to the end (13).
            case 6:
               if (animFrame != 0) {
                  payoutStep++;
               } else if (betMode != 2) {
                  payoutStep = 14;
               } else {
                  payoutStep = 13;
               }

               // Either way update ends here, because nothing follows the switch.
               if (sndEffect != null) {
                  sndEffect.release();
                  sndEffect = null;
                  return;
               }
               break;
            // animFrame enters at 1 from step 5, so steps 7, 8 and 9 show win frames 0, 1 and 2.
            // At step 9 it passes 3 and goes back to 0, then steps 10-12 hold the picture through
            // the default case.
            case 7: case 8: case 9:
               if (Layout.platform == 2 && !game.soundOff && sndEffect == null) {
                  sndEffect = new SoundPlayer();
                  sndEffect.load("/sound/cheer.wav", 0);
                  sndEffect.setVolume(soundLevel * 20);
                  sndEffect.play();
               }

               // Off platform 2 only win sprite 0 exists, so a style that picked 1 or 2 falls back
               // to 0.
               if (spriteWins[callingStyle] == null) {
                  callingStyle = 0;
               }

               if (Layout.platform != 0) {
                  spriteWins[callingStyle].setFrame(animFrame - 1);
               }

               showWin = true;
               if (++animFrame > 3) {
                  animFrame = 0;
               }

               payoutStep++;
               return;
            // Ends the round: both result pictures are cleared, and betMode 0 makes three quarters
            // the first choice offered in the betting bar.
            case 13:
               if (sndEffect != null) {
                  sndEffect.release();
                  sndEffect = null;
               }

               showWin = false;
               showLose = false;
               roundActive = false;
               roundEnded = true;
               betMode = 0;

               // With no chips left the game either asks to quit (with simple controls) or submits
               // a score of 0.
               if (chipBalance == 0) {
                  if (Settings.simpleControls) {
                     overlayVisible = true;
                     quitPromptVisible = true;
                     return;
                  }
                  game.submitChips(0);
                  return;
               }
               break;
            // Picks a fresh style whose value is the frame of the three-frame lose sprite, then
            // switches the game to its lose state.
            case 14:
               if ((callingStyle = rng.nextInt() % 3) <= 0) {
                  callingStyle = -callingStyle;
               }

               if (Layout.platform == 2 && !game.soundOff && sndEffect == null) {
                  sndEffect = new SoundPlayer();
                  sndEffect.load("/sound/caught.wav", 0);
                  sndEffect.setVolume(soundLevel * 20);
                  sndEffect.play();
               }

               if (Layout.platform != 0) {
                  spriteLose.setFrame(callingStyle);
               }

               showLose = true;
               game.setState(MainGame.STATE_LOSE);
               payoutStep++;
               return;
            // Steps 15-19 pass through the default case, one per update, while render flashes the
            // lose frame. Step 20 then releases the sound and returns the game to the round state.
            case 20:
               if (sndEffect != null) {
                  sndEffect.release();
                  sndEffect = null;
               }

               game.setState(STATE_ROUND);
               payoutStep++;
               return;
            // Both the win path and the lose path end through step 13.
            case 21:
               payoutStep = 13;
               return;
            default:
               payoutStep++;
               return;
         }
      } else if (!hitStandOpen) {
         // seat 1 is the user's hand; without auto play the user decides after the first two cards
         if (!autoPlay && betMode != 2 && currentPlayer == 1) {
            hitPlayer(currentPlayer);
            scorer.scoreHand(cardSlots[1]);
            if (scorer.total() > BUST_LIMIT || cardSlots[currentPlayer][4] != -1) {
               scoreBoard[currentPlayer] = scorer.total();
               stoodFlags[currentPlayer] = true;
            }
         } else if (cardSlots[currentPlayer][1] != -1 && !scorer.scoreHand(cardSlots[currentPlayer])) {
            scoreBoard[currentPlayer] = scorer.total();
            stoodFlags[currentPlayer] = true;
         } else {
            hitPlayer(currentPlayer);
         }

         // The turn moves on only once the card in flight has landed.
         if (!dealActive) {
            do {
               // A seat gives up the turn while it has fewer than three cards, so the first two
               // cards go round the table one seat at a time. From the third card on, a seat keeps
               // the turn and draws until it stands.
               if (cardSlots[currentPlayer][2] == -1 || stoodFlags[currentPlayer]) {
                  // Up to three hands play seat 1, 2, 3 and then the dealer, but only while the
                  // dealer has fewer than two cards; after that the turn goes back to seat 1.
                  if (handCount <= 3) {
                     if (++currentPlayer > handCount) {
                        if (cardSlots[0][1] == -1) {
                           currentPlayer = 0;
                        } else {
                           currentPlayer = 1;
                        }
                     }
                  } else if (cardSlots[0][1] != -1) {
                     if (currentPlayer == 0) {
                        currentPlayer = 4;
                     } else if (++currentPlayer > handCount) {
                        currentPlayer = 1;
                     }
                  } else {
                     currentPlayer++;
                     if (currentPlayer == 4) {
                        currentPlayer = 0;
                     } else if (currentPlayer == 1) {
                        currentPlayer = 4;
                     } else if (currentPlayer > handCount) {
                        currentPlayer = 1;
                     }
                  }
               }
            } while (stoodFlags[currentPlayer] && !allSeatsDone());

            // The prompt opens only when seat 1 holds at least two cards and has not busted. In
            // that case scorer keeps seat 1's total, which a later stand reads.
            if (!autoPlay
                  && betMode != 2
                  && currentPlayer == 1
                  && !stoodFlags[currentPlayer]
                  && cardSlots[currentPlayer][1] != -1) {
               scorer.scoreHand(cardSlots[1]);
               if (scorer.total() <= BUST_LIMIT) {
                  hitStandOpen = true;
                  selectionCursor = 0;
               }
            }
         }
      }
   }

   /**
    * Drops every image and sprite, releases every sound player held here (including the game's
    * third shared player), and then asks the runtime to collect garbage.
    */
   public final void release() {
      if (table != null) {
         table = null;
      }

      if (resultBackground != null) {
         resultBackground = null;
      }

      if (spriteCard != null) {
         spriteCard = null;
      }

      if (cardback != null) {
         cardback = null;
      }

      if (arrowAni != null) {
         arrowAni = null;
      }

      if (bottomBar != null) {
         bottomBar = null;
      }

      if (tvScreen != null) {
         tvScreen = null;
      }

      if (soundIcon != null) {
         soundIcon = null;
      }

      if (selector != null) {
         selector = null;
      }

      if (sprCoin != null) {
         sprCoin = null;
      }

      if (lighting != null) {
         lighting = null;
      }

      if (spriteLose != null) {
         spriteLose = null;
      }

      if (sndEffect != null) {
         sndEffect.release();
         sndEffect = null;
      }

      if (game.soundPlayers[2] != null) {
         game.soundPlayers[2].release();
         game.soundPlayers[2] = null;
      }

      for (int i = 0; i < 3; ++i) {
         if (spriteWins[i] != null) {
            spriteWins[i] = null;
         }

         if (sndDeal[i] != null) {
            sndDeal[i].release();
            sndDeal[i] = null;
         }
      }

      releaseCallingAni();
      System.gc();
   }

   /**
    * Opens the quit confirmation on top of the overlay; render and handleKey give it priority over
    * every other menu.
    */
   public final void showQuitPrompt() {
      overlayVisible = true;
      quitPromptVisible = true;
   }

   /**
    * Key handling in priority order: the quit prompt, the action menu, the help dialog, and the
    * main overlay menu each take every key while shown. Only with no overlay do keys reach
    * betting, opening the menu, and the hit/stand prompt.
    */
   public final void handleKey(int keyCode) {
      // Every path inside this block returns, so a key pressed while a menu is shown never also
      // places a bet or hits.
      if (overlayVisible) {
         if (quitPromptVisible) {
            switch (keyCode) {
               // In the quit prompt, -7 returns to the menu; the confirm keys save the profile and
               // close the game.
               case -7:
                  game.showMenu();
                  break;
               case -6: case -5: case Canvas.KEY_NUM5:
                  MainGame.save(Settings.profile);
                  game.closeGame();
                  return;
               default:
                  break;
            }
            return;
         }

         if (actionMenuVisible) {
            // Items in render's order: 0 resets progress, 1 pauses and shows the rankings, 2
            // toggles auto play, 3 submits the current chips.
            switch (keyCode) {
               case -7:
                  selectionCursor = 0;
                  overlayVisible = false;
                  break;
               case -6: case -5: case Canvas.KEY_NUM5:
                  switch (selectionCursor) {
                     case 0:
                        chipBalance = -1;
                        game.resetProgress();
                        return;
                     case 1:
                        game.pauseGame();
                        game.showRankings();
                        return;
                     case 2:
                        // Turning auto play back on also closes any open hit/stand prompt, so
                        // update resumes playing seat 1 by itself.
                        if (autoPlay) {
                           autoPlay = false;
                           return;
                        }
                        autoPlay = true;
                        hitStandOpen = false;
                        return;
                     case 3:
                        game.submitChips(chipBalance);
                        return;
                     default:
                        return;
                  }
               case -2: case Canvas.KEY_NUM8:
                  // Moving down past the last item closes the action menu and returns to the main
                  // overlay menu with its first item selected.
                  if (++selectionCursor > 3) {
                     selectionCursor = 0;
                     actionMenuVisible = false;
                     return;
                  }
                  break;
               case -1: case Canvas.KEY_NUM2:
                  if (--selectionCursor < 0) {
                     selectionCursor = 0;
                     return;
                  }
                  break;
               default:
                  break;
            }
            return;
         }

         if (dialogVisible) {
            switch (keyCode) {
               case -7:
                  dialogScroll = 0;
                  dialogVisible = false;
                  break;
               case -2: case Canvas.KEY_NUM8:
                  // Each key press scrolls by one text line plus 2 pixels; render passes the
                  // offset to scrollTo and stores what that returns.
                  dialogScroll += game.gameText.getHeight() + 2;
                  return;
               case -1: case Canvas.KEY_NUM2:
                  dialogScroll -= game.gameText.getHeight() + 2;
                  return;
               default:
                  break;
            }
            return;
         }

         switch (keyCode) {
            case -7:
               selectionCursor = 0;
               overlayVisible = false;
               return;
            case -6: case -5: case Canvas.KEY_NUM5:
               // Platform 2 with simple controls lists auto play, help, sound and quit (0-3).
               // Platform 2 without them lists help, sound and quit (0-2).
               if (Layout.platform == 2) {
                  if (Settings.simpleControls) {
                     switch (selectionCursor) {
                        case 0:
                           if (autoPlay) {
                              autoPlay = false;
                              return;
                           }
                           autoPlay = true;
                           hitStandOpen = false;
                           return;
                        case 1:
                           dialogScroll = 0;
                           dialogVisible = true;
                           return;
                        case 2:
                           game.soundOff = !game.soundOff;
                           // soundLevel is also the frame index of the four-frame sound icon,
                           // so it must stay within 0..3.
                           soundLevel = game.soundOff ? 0 : 3;
                           soundIcon.setFrame(soundLevel);
                           game.setSoundVolume(soundLevel);
                           if (!game.soundOff) {
                              game.stopAll();
                           }
                           return;
                        case 3:
                           if (Settings.simpleControls) {
                              overlayVisible = true;
                              quitPromptVisible = true;
                              return;
                           }
                           game.showMenu();
                           return;
                        default:
                           return;
                     }
                  }

                  switch (selectionCursor) {
                     case 0:
                        dialogScroll = 0;
                        dialogVisible = true;
                        return;
                     case 1:
                        game.soundOff = !game.soundOff;
                        soundLevel = game.soundOff ? 0 : 3;
                        soundIcon.setFrame(soundLevel);
                        game.setSoundVolume(soundLevel);
                        if (!game.soundOff) {
                           game.stopAll();
                        }
                        return;
                     case 2:
                        if (Settings.simpleControls) {
                           overlayVisible = true;
                           quitPromptVisible = true;
                           return;
                        }
                        game.showMenu();
                        return;
                     default:
                        return;
                  }
               }

               // Other platforms have no sound item: simple controls list auto play, help and
               // quit, and the others list only help and quit.
               if (Settings.simpleControls) {
                  switch (selectionCursor) {
                     case 0:
                        if (autoPlay) {
                           autoPlay = false;
                           return;
                        }
                        autoPlay = true;
                        hitStandOpen = false;
                        return;
                     case 1:
                        dialogScroll = 0;
                        dialogVisible = true;
                        return;
                     case 2:
                        if (Settings.simpleControls) {
                           overlayVisible = true;
                           quitPromptVisible = true;
                           return;
                        }
                        game.showMenu();
                        return;
                     default:
                        return;
                  }
               }

               switch (selectionCursor) {
                  case 0:
                     dialogScroll = 0;
                     dialogVisible = true;
                     return;
                  case 1:
                     if (Settings.simpleControls) {
                        overlayVisible = true;
                        quitPromptVisible = true;
                        return;
                     }
                     game.showMenu();
                     return;
                  default:
                     return;
               }
            case -2: case Canvas.KEY_NUM8:
               // Moving down wraps to the top with simple controls but stops at the last item
               // without them; the last item is 3, 2, 2 or 1 depending on the menu.
               if (Layout.platform == 2) {
                  if (Settings.simpleControls) {
                     if (++selectionCursor > 3) {
                        selectionCursor = 0;
                     }
                     return;
                  }
                  if (++selectionCursor > 2) {
                     selectionCursor = 2;
                  }
                  return;
               }
               if (Settings.simpleControls) {
                  if (++selectionCursor > 2) {
                     selectionCursor = 0;
                  }
                  return;
               }
               if (++selectionCursor > 1) {
                  selectionCursor = 1;
               }
               return;
            case -1: case Canvas.KEY_NUM2:
               // Moving up from the first item sets the cursor to 3. Without simple controls it
               // also switches to the four-item action menu, so the cursor lands on its last item.
               if (--selectionCursor < 0) {
                  selectionCursor = 3;
                  if (!Settings.simpleControls) {
                     actionMenuVisible = true;
                  }
               }
               return;
            default:
               return;
         }
      }

      // Keys have no effect on the table while the calling animation plays, so a bet cannot be
      // placed twice.
      if (!callingActive) {
         if (roundEnded) {
            switch (keyCode) {
               case -6: case -5: case Canvas.KEY_NUM5:
                  // cardsDrawnAtWager is taken just before a wager, when betting keys cycle betMode 0
                  // to 2 and wrap.
                  cardsDrawnAtWager = shoe.drawnCount();
                  // For example, with 1000 chips mode 0 bets 750 and mode 1 bets 250. With 3 chips
                  // mode 0 bets all 3 and mode 1 bets 1. Mode 2 starts the round at once without a
                  // wager or a calling animation.
                  switch (betMode) {
                     case 0:
                        if (chipBalance > 0) {
                           if (chipBalance < 4) {
                              betTotal = chipBalance;
                              chipBalance = 0;
                           } else {
                              // (chips * 1000 / 4 * 3) / 1000 is three quarters rounded down; 1000
                              // gives 750000 / 1000 = 750.
                              betTotal = chipBalance * 1000 / 4 * 3 / 1000;
                              chipBalance -= betTotal;
                           }

                           loadCallingAni();
                           break;
                        }

                        // With no chips the wager mode falls back to 2 and the round is played
                        // without a bet.
                        betMode = 2;
                        startRound(handCount);
                        break;
                     case 1:
                        if (chipBalance > 0) {
                           if (chipBalance < 4) {
                              betTotal = 1;
                              chipBalance--;
                           } else {
                              betTotal = chipBalance * 1000 / 4 / 1000;
                              chipBalance -= betTotal;
                           }

                           loadCallingAni();
                           break;
                        }

                        betMode = 2;
                        startRound(handCount);
                        break;
                     case 2:
                        startRound(handCount);
                        break;
                     default:
                        break;
                  }
                  break;
               case -4: case Canvas.KEY_NUM6:
                  // The left and right keys cycle the wager mode through 0, 1 and 2, wrapping at
                  // both ends.
                  if (++betMode >= 3) {
                     betMode = 0;
                  }
                  break;
               case -3: case Canvas.KEY_NUM4:
                  if (--betMode < 0) {
                     betMode = 2;
                  }
                  break;
               default:
                  break;
            }
         }

         // -7 opens the overlay. Without simple controls it opens on the action menu; with them it
         // opens on the main menu.
         if (keyCode == -7) {
            overlayVisible = true;
            if (Settings.simpleControls) {
               actionMenuVisible = false;
            } else {
               actionMenuVisible = true;
            }
            selectionCursor = 0;
         }
      }

      if (hitStandOpen) {
         switch (keyCode) {
            case -6: case -5: case Canvas.KEY_NUM5:
               switch (selectionCursor) {
                  case 0:
                     // Hit only starts the flight here; update carries it on, and after the card
                     // lands it checks for a bust or a fifth card and may open the prompt again.
                     hitPlayer(currentPlayer);
                     break;
                  case 1:
                     // scorer.total() still holds hand 1's score from the check that opened this
                     // prompt, because update scores nothing else while hitStandOpen is set.
                     scoreBoard[currentPlayer] = scorer.total();
                     stoodFlags[currentPlayer] = true;
                     // Moving to the next seat number lets update's turn loop carry on from there
                     // and skip the seat that just stood.
                     currentPlayer++;
                     break;
                  default:
                     break;
               }
               hitStandOpen = false;
               break;
            case -4: case Canvas.KEY_NUM6:
               if (++selectionCursor > 1) {
                  selectionCursor = 0;
                  return;
               }
               break;
            case -3: case Canvas.KEY_NUM4:
               if (--selectionCursor < 0) {
                  selectionCursor = 1;
                  return;
               }
               break;
            default:
               break;
         }
      }
   }

   /**
    * Draws one frame from the current state, in layers: background, chip and bet text, cards and
    * coins, the flying card, the calling band, the win and lose pictures, the header, the bottom
    * bars, the overlay, and finally the soft key labels.
    */
   public final void render() {
      gfxShared.setColor(0, 0, 0);
      gfxShared.fillRect(0, 0, Layout.screenWidth, Layout.screenHeight);
      gfxShared.drawImage(table, 0, 0, Graphics.TOP | Graphics.LEFT);

      game.gameText.drawText(Texts.chipsLabel + chipBalance, Layout.EDGE_MARGIN, Layout.menuHeight + 1);

      // The bet line shows only while a wager is on and before step 5 has settled it.
      if (!roundEnded && payoutStep < 5) {
         if (betMode == 0) {
            game.gameText.drawText(Texts.betPrefix + betTotal + Texts.betSuffix,
                  Layout.EDGE_MARGIN, game.gameText.getHeight() + 2 + Layout.menuHeight);
         } else if (betMode == 1) {
            game.gameText.drawText(Texts.betPrefix + betTotal + Texts.betSuffix,
                  Layout.EDGE_MARGIN, game.gameText.getHeight() + 2 + Layout.menuHeight);
         }
      }

      // dealer's hand: the hole card stays face down until all players are done
      for (int i = 0; i < 5; ++i) {
         if (cardSlots[0][i] != -1) {
            // The dealer's first card is drawn face down while it is the dealer's only card. The
            // second card stays face down until every player seat has stood, so the rule that
            // hides the first card no longer applies.
            if (i == 0 && cardSlots[0][1] == -1 || i == 1 && !allSeatsDone()) {
               // Dealer cards overlap sideways by three fifths of a card back's width; player
               // cards below step down by a third of its height.
               gfxShared.drawImage(cardback, seatPositions[0][0] + i * cardback.getWidth() * 3 / 5, seatPositions[0][1],
                     Graphics.TOP | Graphics.LEFT);
            } else {
               spriteCard.setFrame(cardSlots[0][i]);
               spriteCard.setPosition(seatPositions[0][0] + i * cardback.getWidth() * 3 / 5, seatPositions[0][1]);
               spriteCard.paint(gfxShared);
            }
         }
      }

      // player hands; lost hands are turned face down once the payout starts
      for (int i = 1; i < MAX_HANDS; ++i) {
         for (int j = 0; j < CARDS_PER_HAND; ++j) {
            // Once payout has started (payoutStep 5 and up), hands that did not beat the dealer are
            // drawn face down.
            if (payoutStep > 4 && compareWithDealer(i) <= 0) {
               if (cardSlots[i][j] != -1) {
                  gfxShared.drawImage(cardback, seatPositions[i][0],
                        seatPositions[i][1] + j * cardback.getHeight() / 3, Graphics.TOP | Graphics.LEFT);
               }
            } else if (cardSlots[i][j] != -1) {
               spriteCard.setFrame(cardSlots[i][j]);
               spriteCard.setPosition(seatPositions[i][0], seatPositions[i][1] + j * cardback.getHeight() / 3);
               spriteCard.paint(gfxShared);
            }
         }

         // A coin shows only for hands in play, and it disappears once its counter drops below 0.
         if (i <= handCount && payCounters[i - 1] >= 0) {
            sprCoin.setPosition(seatPositions[i][0] + cardWidth + Layout.coinOffsetX,
                  seatPositions[i][1] - Layout.coinOffsetY);
            sprCoin.setFrame(payCounters[i - 1]);
            sprCoin.paint(gfxShared);
         }
      }

      // The arrow always points at seat 1, the user's hand.
      arrowAni.setFrame(1);
      arrowAni.setPosition(seatPositions[1][0] + (spriteCard.getWidth() - arrowAni.getWidth()) / 2,
            seatPositions[1][1] - Layout.EDGE_MARGIN - arrowAni.getHeight());
      arrowAni.paint(gfxShared);

      if (dealActive) {
         gfxShared.drawImage(cardback, flyXY[0], flyXY[1], Graphics.TOP | Graphics.LEFT);
      }

      if (cardEffectPending) {
         // Clearing the flag here lets update deal the next card. The deal sound players are used
         // in the order 1, 2, 0, 1, and so on.
         cardEffectPending = false;
         if (++dealSoundIndex > 2) {
            dealSoundIndex = 0;
         }
         if (Layout.platform == 2 && !game.soundOff) {
            sndDeal[dealSoundIndex].play();
         }
      }

      for (int i = 0; i < 4; ++i) {
         if (calling[i] != null) {
            // Every calling layer is clipped to a band as tall as layer 0 and centred on the
            // screen; the clip is reset after each draw.
            int bandY = (Layout.screenHeight - callingHeight) / 2;
            // In style 2, layer 1 is also drawn at the position mirrored around callingOffset, so
            // the two copies move toward each other.
            if (i == 1 && callingStyle == 2) {
               gfxShared.setClip(0, bandY, Layout.screenWidth, callingHeight);
               gfxShared.drawImage(calling[i], callingXY[i][0] - callingOffset, callingXY[i][1] + bandY,
                     Graphics.TOP | Graphics.LEFT);
               gfxShared.drawImage(calling[i], -callingXY[i][0] + callingOffset, callingXY[i][1] + bandY,
                     Graphics.TOP | Graphics.LEFT);
               gfxShared.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
            } else {
               gfxShared.setClip(0, bandY, Layout.screenWidth, callingHeight);
               gfxShared.drawImage(calling[i], callingXY[i][0], callingXY[i][1] + bandY, Graphics.TOP | Graphics.LEFT);
               gfxShared.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
            }
         }
      }

      if (showWin) {
         gfxShared.setClip(0, Layout.topBarHeight, Layout.screenWidth,
               Layout.screenHeight - Layout.topBarHeight - Layout.footerHeight);
         gfxShared.drawImage(resultBackground, 0, Layout.menuHeight, Graphics.TOP | Graphics.LEFT);
         gfxShared.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
         if (Layout.platform == 0 && !game.soundOff) {
            // Platform 0 has only win sprite 0, so it always uses that sprite here when sound is
            // on.
            callingStyle = 0;
         }

         spriteWins[callingStyle].paint(gfxShared);
      }

      if (showLose) {
         gfxShared.setClip(0, Layout.topBarHeight, Layout.screenWidth,
               Layout.screenHeight - Layout.topBarHeight - Layout.footerHeight);
         gfxShared.drawImage(resultBackground, 0, Layout.menuHeight, Graphics.TOP | Graphics.LEFT);
         gfxShared.setClip(0, 0, Layout.screenWidth, Layout.screenHeight);
         // The lose frame flashes: a white fill at steps 15 and 18, the lighting image over a
         // black fill at steps 16 and 19, and plain black otherwise.
         if (payoutStep != 18 && payoutStep != 15) {
            gfxShared.setColor(0, 0, 0);
         } else {
            gfxShared.setColor(255, 255, 255);
         }

         gfxShared.fillRect((Layout.screenWidth - lighting.getWidth()) / 2, Layout.loseFrameY,
               lighting.getWidth(), lighting.getHeight());
         if (payoutStep == 19 || payoutStep == 16) {
            gfxShared.drawImage(lighting, (Layout.screenWidth - lighting.getWidth()) / 2, Layout.loseFrameY,
                  Graphics.TOP | Graphics.LEFT);
         }

         if (Layout.platform != 0) {
            spriteLose.paint(gfxShared);
         }
      }

      // Shows how many cards of the shoe have been drawn, right-aligned in the top bar.
      game.headerText.setText(Texts.cardsPrefix + totalCardsDealt + Texts.cardsSuffix);
      game.headerText.moveTo(Layout.screenWidth - game.headerText.getWidth() - 5, 0);
      game.headerText.flushText();

      // Between rounds a bar shows the wager mode, with arrows hinting that left and right keys
      // cycle it.
      if (roundEnded && !overlayVisible) {
         barTop = Layout.screenHeight - Layout.footerHeight - bottomBar.getHeight() - 2;
         gfxShared.drawImage(bottomBar, Layout.barX, barTop, Graphics.TOP | Graphics.LEFT);
         arrowAni.setFrame(2);
         arrowAni.setPosition(Layout.barX + Layout.barPadding, barTop + Layout.barPadding);
         arrowAni.paint(gfxShared);
         arrowAni.setFrame(3);
         arrowAni.setPosition(Layout.screenWidth - (Layout.barX + Layout.barPadding + Layout.arrowWidth),
               barTop + Layout.barPadding);
         arrowAni.paint(gfxShared);
         switch (betMode) {
            case 0:
               game.headerText.setText(Texts.betThreeQuarters);
               break;
            case 1:
               game.headerText.setText(Texts.betQuarter);
               break;
            case 2:
               game.headerText.setText(Texts.betNone);
               break;
            default:
               break;
         }

         game.headerText.moveTo((Layout.screenWidth - game.headerText.getWidth()) / 2,
               barTop + (bottomBar.getHeight() - game.headerText.getHeight()) / 2 + 2);
         game.headerText.flushText();
      }

      // The hit/stand bar uses the same layout, with the label chosen by selectionCursor.
      if (hitStandOpen && !overlayVisible) {
         barTop = Layout.screenHeight - Layout.footerHeight - bottomBar.getHeight() - 2;
         gfxShared.drawImage(bottomBar, Layout.barX, barTop, Graphics.TOP | Graphics.LEFT);
         arrowAni.setFrame(2);
         arrowAni.setPosition(Layout.barX + Layout.barPadding, barTop + Layout.barPadding);
         arrowAni.paint(gfxShared);
         arrowAni.setFrame(3);
         arrowAni.setPosition(Layout.screenWidth - (Layout.barX + Layout.barPadding + Layout.arrowWidth),
               barTop + Layout.barPadding);
         arrowAni.paint(gfxShared);
         switch (selectionCursor) {
            case 0:
               game.headerText.setText(Texts.hitLabel);
               break;
            case 1:
               game.headerText.setText(Texts.standLabel);
               break;
            default:
               break;
         }

         game.headerText.moveTo((Layout.screenWidth - game.headerText.getWidth()) / 2,
               barTop + (bottomBar.getHeight() - game.headerText.getHeight()) / 2 + 2);
         game.headerText.flushText();
      }

      if (overlayVisible) {
         // A line on every second row shades the table behind the menu.
         gfxShared.setColor(40, 60, 90);

         for (int k = 0; k <= Layout.screenHeight; k += 2) {
            gfxShared.drawLine(0, k, Layout.screenWidth, k);
         }

         int x = (Layout.screenWidth - tvScreen.getWidth()) / 2;
         int y = Layout.topBarHeight;
         gfxShared.drawImage(tvScreen, x, y, Graphics.TOP | Graphics.LEFT);
         // Splits the space the text does not use into six gaps. For example a 160-high screen, a
         // 20-high header and four 20-high lines leave 60, which gives gaps of 10. A negative
         // value becomes 0.
         int spacing = (tvScreen.getHeight() - game.headerText.getHeight() - (game.gameText.getHeight() << 2)) / 6;
         if (spacing < 0) {
            spacing = 0;
         }

         if (quitPromptVisible) {
            int textY = Layout.topBarHeight << 1;
            game.headerText.setText(Texts.quitTitle);
            game.headerText.moveTo((Layout.screenWidth - game.headerText.getWidth()) / 2, textY);
            game.headerText.flushText();
            game.gameText.setText(Texts.quitMessage);
            game.gameText.moveTo((Layout.screenWidth - game.gameText.getWidth()) / 2, (Layout.screenHeight >> 2) + 40);
            game.gameText.flushText();
         } else if (actionMenuVisible) {
            // The selector sits behind item number selectionCursor: below the header, moved down
            // one line plus one gap per item.
            gfxShared.drawImage(selector, (Layout.screenWidth - selector.getWidth()) / 2,
                  y + spacing + game.headerText.getHeight() + (spacing + game.gameText.getHeight()) * selectionCursor
                        + game.gameText.getHeight() / 2 + 7, Graphics.TOP | Graphics.LEFT);
            int textY = y + spacing;
            game.headerText.setGraphics(gfxShared);
            game.headerText.setText(Texts.menuTitle);
            game.headerText.moveTo((Layout.screenWidth - game.headerText.getWidth()) / 2, textY);
            game.headerText.flushText();
            arrowAni.setFrame(1);
            arrowAni.setPosition(x + 3, Layout.topBarHeight + tvScreen.getHeight() - arrowAni.getHeight());
            arrowAni.paint(gfxShared);
            textY += game.headerText.getHeight() + spacing;
            game.gameText.setText(Texts.resetProgressLabel);
            game.gameText.moveTo((Layout.screenWidth - game.gameText.getWidth()) / 2, textY);
            game.gameText.flushText();
            textY += game.gameText.getHeight() + spacing;
            game.gameText.setText(Texts.rankingsLabel);
            game.gameText.moveTo((Layout.screenWidth - game.gameText.getWidth()) / 2, textY);
            game.gameText.flushText();
            textY += game.gameText.getHeight() + spacing;
            if (autoPlay) {
               game.gameText.setText(Texts.autoPlayOnLabel);
            } else {
               game.gameText.setText(Texts.autoPlayOffLabel);
            }
            game.gameText.moveTo((Layout.screenWidth - game.gameText.getWidth()) / 2, textY);
            game.gameText.flushText();
            textY += game.gameText.getHeight() + spacing;
            game.gameText.setText(Texts.submitLabel);
            game.gameText.moveTo((Layout.screenWidth - game.gameText.getWidth()) / 2, textY);
            game.gameText.flushText();
            game.gameText.setText(Texts.backHint);
            game.gameText.moveTo(x + tvScreen.getWidth() - game.gameText.getWidth() - 10,
                  y + tvScreen.getHeight() - game.gameText.getHeight() - 2);
            game.gameText.flushText();
         } else if (dialogVisible) {
            game.gameText.setGraphics(gfxShared);
            game.gameText.setWrappedText(Texts.helpText,
                  x + (Layout.EDGE_MARGIN << 1), y + (Layout.EDGE_MARGIN << 2),
                  tvScreen.getWidth() - (Layout.EDGE_MARGIN << 2),
                  tvScreen.getHeight() - (Layout.EDGE_MARGIN << 2));
            dialogScroll = game.gameText.scrollTo(dialogScroll);
            game.gameText.flushText();
         } else if (Settings.simpleControls) {
            gfxShared.drawImage(selector, (Layout.screenWidth - selector.getWidth()) / 2,
                  y + spacing + game.headerText.getHeight() + (spacing + game.gameText.getHeight()) * selectionCursor
                        + game.gameText.getHeight() / 2 + 6, Graphics.TOP | Graphics.LEFT);
            int textY = y + spacing;
            game.headerText.setGraphics(gfxShared);
            game.headerText.setText(Texts.menuTitle);
            game.headerText.moveTo((Layout.screenWidth - game.headerText.getWidth()) / 2, textY);
            game.headerText.flushText();
            textY += game.gameText.getHeight() + spacing;
            if (autoPlay) {
               game.gameText.setText(Texts.autoPlayOnLabel);
            } else {
               game.gameText.setText(Texts.autoPlayOffLabel);
            }

            game.gameText.moveTo((Layout.screenWidth - game.gameText.getWidth()) / 2, textY + 8);
            game.gameText.flushText();
            textY += game.headerText.getHeight() + spacing;
            game.gameText.setGraphics(gfxShared);
            game.gameText.setText(Texts.helpLabel);
            game.gameText.moveTo((Layout.screenWidth - game.gameText.getWidth()) / 2, textY);
            game.gameText.flushText();
            if (Layout.platform == 2) {
               textY += game.gameText.getHeight() + spacing;
               game.gameText.setText(Texts.soundLabel);
               // The sound label is placed a third of the way across the free width, and the icon
               // is centred between the label's end and the right edge.
               int labelX = x + (tvScreen.getWidth() - (game.gameText.getWidth() << 1)) / 3 + game.gameText.getHeight();
               game.gameText.moveTo(labelX, textY);
               int iconX = labelX + (Layout.screenWidth - (labelX + game.gameText.getWidth() + x)) / 2;
               soundIcon.setPosition(iconX, textY);
               soundIcon.setFrame(soundLevel);
               soundIcon.paint(gfxShared);
               game.gameText.flushText();
            }

            textY += game.gameText.getHeight() + spacing;
            game.gameText.setText(Texts.quitLabel);
            game.gameText.moveTo((Layout.screenWidth - game.gameText.getWidth()) / 2, textY);
            game.gameText.flushText();
         } else {
            gfxShared.drawImage(selector, (Layout.screenWidth - selector.getWidth()) / 2,
                  y + spacing + game.headerText.getHeight() + (spacing + game.gameText.getHeight()) * selectionCursor
                        + game.gameText.getHeight() / 2 + 6, Graphics.TOP | Graphics.LEFT);
            int textY = y + spacing;
            game.headerText.setGraphics(gfxShared);
            game.headerText.setText(Texts.pauseTitle);
            game.headerText.moveTo((Layout.screenWidth - game.headerText.getWidth()) / 2, textY);
            game.headerText.flushText();
            textY += game.headerText.getHeight() + spacing;
            arrowAni.setFrame(0);
            arrowAni.setPosition(x + 3, textY);
            arrowAni.paint(gfxShared);
            game.gameText.setGraphics(gfxShared);
            game.gameText.setText(Texts.helpLabel);
            game.gameText.moveTo((Layout.screenWidth - game.gameText.getWidth()) / 2, textY);
            game.gameText.flushText();
            if (Layout.platform == 2) {
               textY += game.gameText.getHeight() + spacing;
               game.gameText.setText(Texts.soundLabel);
               int labelX = x + (tvScreen.getWidth() - (game.gameText.getWidth() << 1)) / 3 + game.gameText.getHeight();
               game.gameText.moveTo(labelX, textY);
               int iconX = labelX + (Layout.screenWidth - (labelX + game.gameText.getWidth() + x)) / 2;
               soundIcon.setPosition(iconX, textY);
               soundIcon.setFrame(soundLevel);
               soundIcon.paint(gfxShared);
               game.gameText.flushText();
            }

            textY += game.gameText.getHeight() + spacing;
            game.gameText.setText(Texts.quitLabel);
            game.gameText.moveTo((Layout.screenWidth - game.gameText.getWidth()) / 2, textY);
            game.gameText.flushText();
            game.gameText.setText(Texts.moreOptionsHint);
            game.gameText.moveTo(x + tvScreen.getWidth() - game.gameText.getWidth() - 10,
                  y + tvScreen.getHeight() - game.gameText.getHeight() - 2);
            game.gameText.flushText();
         }
      }

      // soft key labels, swapped for left-handed play
      String leftKey;
      String rightKey;
      // The labels follow the same priority as handleKey: the overlay first, then betting, then
      // the hit/stand prompt, and otherwise the round in play.
      if (overlayVisible) {
         if (quitPromptVisible) {
            if (game.isLeftHanded()) {
               leftKey = Texts.softkeyOk;
               rightKey = Texts.softkeyCancel;
            } else {
               leftKey = Texts.softkeyCancel;
               rightKey = Texts.softkeyOk;
            }
         } else if (actionMenuVisible) {
            if (game.isLeftHanded()) {
               leftKey = Texts.softkeySelect;
               rightKey = Texts.softkeyBack;
            } else {
               leftKey = Texts.softkeyBack;
               rightKey = Texts.softkeySelect;
            }
         } else if (dialogVisible) {
            if (game.isLeftHanded()) {
               leftKey = Texts.softkeyDone;
               rightKey = Texts.softkeyMenu;
            } else {
               leftKey = Texts.softkeyMenu;
               rightKey = Texts.softkeyDone;
            }
         } else if (game.isLeftHanded()) {
            leftKey = Texts.softkeySelect;
            rightKey = Texts.softkeyBack;
         } else {
            leftKey = Texts.softkeyBack;
            rightKey = Texts.softkeySelect;
         }

         // Centres the labels vertically in the footer, 2 pixels lower.
         int keyY = Layout.screenHeight - Layout.footerHeight + (Layout.footerHeight - game.gameText.getHeight()) / 2 + 2;
         game.gameText.drawText(leftKey, Layout.EDGE_MARGIN, keyY);
         game.gameText.setText(rightKey);
         game.gameText.moveTo(Layout.screenWidth - game.gameText.getWidth() - Layout.EDGE_MARGIN, keyY);
         game.gameText.flushText();
         return;
      }

      if (roundEnded) {
         if (game.isLeftHanded()) {
            leftKey = Texts.softkeyOk;
            rightKey = Texts.softkeyBack;
         } else {
            leftKey = Texts.softkeyBack;
            rightKey = Texts.softkeyOk;
         }

         int keyY = Layout.screenHeight - Layout.footerHeight + (Layout.footerHeight - game.gameText.getHeight()) / 2 + 2;
         game.gameText.drawText(leftKey, Layout.EDGE_MARGIN, keyY);
         game.gameText.setText(rightKey);
         game.gameText.moveTo(Layout.screenWidth - game.gameText.getWidth() - Layout.EDGE_MARGIN, keyY);
         game.gameText.flushText();
         return;
      }

      if (hitStandOpen) {
         if (game.isLeftHanded()) {
            leftKey = Texts.softkeyOk;
            rightKey = Texts.softkeyBack;
         } else {
            leftKey = Texts.softkeyBack;
            rightKey = Texts.softkeyOk;
         }

         int keyY = Layout.screenHeight - Layout.footerHeight + (Layout.footerHeight - game.gameText.getHeight()) / 2 + 2;
         game.gameText.drawText(leftKey, Layout.EDGE_MARGIN, keyY);
         game.gameText.setText(rightKey);
         game.gameText.moveTo(Layout.screenWidth - game.gameText.getWidth() - Layout.EDGE_MARGIN, keyY);
         game.gameText.flushText();
         return;
      }

      if (game.isLeftHanded()) {
         leftKey = Texts.softkeyOk;
         rightKey = Texts.softkeyMenu;
      } else {
         leftKey = Texts.softkeyMenu;
         rightKey = Texts.softkeyOk;
      }

      int keyY = Layout.screenHeight - Layout.footerHeight + (Layout.footerHeight - game.gameText.getHeight()) / 2 + 2;
      game.gameText.drawText(leftKey, Layout.EDGE_MARGIN, keyY);
      game.gameText.setText(rightKey);
      game.gameText.moveTo(Layout.screenWidth - game.gameText.getWidth() - Layout.EDGE_MARGIN, keyY);
      game.gameText.flushText();
   }

   /**
    * Returns true only when every seat from 1 to handCount has stood; with a handCount of 0 it is
    * true at once.
    */
   private boolean allSeatsDone() {
      boolean done = true;

      for (int i = 1; i <= handCount; ++i) {
         if (!stoodFlags[i]) {
            done = false;
         }
      }

      return done;
   }

   // animates a card flying from the shuffler to the seat; the card is drawn when it lands
   private void hitPlayer(int seatIndex) {
      dealActive = true;
      game.setState(STATE_ANIM);
      int i;
      // Finds the first empty slot but never goes past index 4, so a row whose first four slots
      // are full always gets index 4.
      for (i = 0; i != cardSlots[seatIndex].length - 1 && cardSlots[seatIndex][i] != -1; ++i) {
      }

      int startX = Layout.shufflerX + (shuffleWidth - cardWidth) / 2;
      int startY = Layout.shufflerY + (shuffleHeight - cardHeight) / 2;
      int endX;
      int endY;
      if (seatIndex == 0) {
         endX = seatPositions[seatIndex][0] + i * 12;
         endY = seatPositions[seatIndex][1];
      } else {
         endX = seatPositions[seatIndex][0];
         endY = seatPositions[seatIndex][1] + i * 9;
      }

      // Moves the card a fifth of the way per frame; for example a start of 200, an end of 50 and
      // animFrame 2 give 200 + (-150 * 2) / 5 = 140.
      flyXY[0] = startX + (endX - startX) * 1000 / 5 * animFrame / 1000;
      flyXY[1] = startY + (endY - startY) * 1000 / 5 * animFrame / 1000;
      // At animFrame 5 the card is drawn at its end point; the next increment passes 5, so the
      // card lands on the sixth call.
      if (++animFrame > 5) {
         animFrame = 0;
         dealActive = false;
         game.setState(STATE_ROUND);
      }

      if (!dealActive) {
         cardEffectPending = true;
         // With a wager placed, the user's first and second cards come from different shoe calls
         // keyed by cardsDrawnAtWager. Every other card comes from draw().
         if (seatIndex == 1 && betMode != 2) {
            // The first card uses drawAt and the second drawEnd, both with the recorded shoe
            // position.
            if (cardSlots[seatIndex][0] == -1) {
               cardSlots[seatIndex][i] = shoe.drawAt(cardsDrawnAtWager);
               return;
            }
            if (cardSlots[seatIndex][1] == -1) {
               cardSlots[seatIndex][i] = shoe.drawEnd(cardsDrawnAtWager);
               return;
            }
            cardSlots[seatIndex][i] = shoe.draw();
            return;
         }
         cardSlots[seatIndex][i] = shoe.draw();
      }
   }

   /**
    * Picks one of three styles, loads its four layers, sets their start positions, and hands
    * control to update's calling animation.
    */
   private void loadCallingAni() {
      if ((callingStyle = rng.nextInt() % 3) <= 0) {
         callingStyle = -callingStyle;
      }

      // Platform 0 always uses style 0 and loads only the background layer.
      if (Layout.platform == 0) {
         callingStyle = 0;
      }

      switch (callingStyle) {
         case 0:
            try {
               if (Layout.platform == 0) {
                  calling[0] = Image.createImage("/Casino/calling/bg.png");
                  calling[1] = null;
                  calling[2] = null;
                  calling[3] = null;
               } else {
                  calling[0] = Image.createImage("/Casino/calling/bg.png");
                  calling[1] = Image.createImage("/Casino/calling/eyes.png");
                  calling[2] = Image.createImage("/Casino/calling/silhouette.png");
                  calling[3] = Image.createImage("/Casino/calling/hand.png");
               }
            } catch (Exception e) {
            }
            callingHeight = calling[0].getHeight();
            // Platform 0 has no layers to place.
            if (calling[2] == null) {
               break;
            }
            callingOffset = calling[2].getWidth();
            // Style 0 starts layer 1 just off the right edge, layer 2 just off the left edge, and
            // the hand below the band; update then moves them into view.
            callingXY[0][0] = 0;
            callingXY[0][1] = 0;
            callingXY[1][0] = Layout.screenWidth;
            callingXY[1][1] = 0;
            callingXY[2][0] = -calling[2].getWidth();
            callingXY[2][1] = 0;
            callingXY[3][0] = Layout.screenWidth - calling[2].getWidth();
            callingXY[3][1] = callingHeight + calling[3].getHeight() / 2;
            break;
         case 1:
            try {
               if (Layout.platform == 0) {
                  calling[0] = Image.createImage("/Casino/calling/bg.png");
                  calling[1] = null;
                  calling[2] = null;
                  calling[3] = null;
               } else {
                  calling[0] = Image.createImage("/Casino/calling/bg.png");
                  calling[1] = Image.createImage("/Casino/calling/eyes2.png");
                  calling[2] = Image.createImage("/Casino/calling/silhouette2.png");
                  calling[3] = Image.createImage("/Casino/calling/hand2.png");
               }
            } catch (Exception e) {
            }
            callingHeight = calling[0].getHeight();
            callingOffset = calling[2].getWidth();
            // Style 1 is the mirror image: layer 1 starts off the left edge and layer 2 off the
            // right.
            callingXY[0][0] = 0;
            callingXY[0][1] = 0;
            callingXY[1][0] = -Layout.screenWidth;
            callingXY[1][1] = 0;
            callingXY[2][0] = Layout.screenWidth;
            callingXY[2][1] = 0;
            callingXY[3][0] = calling[2].getWidth() - calling[3].getWidth();
            callingXY[3][1] = callingHeight + calling[3].getHeight() / 2;
            break;
         case 2:
            try {
               if (Layout.platform == 0) {
                  calling[0] = Image.createImage("/Casino/calling/bg.png");
                  calling[1] = null;
                  calling[2] = null;
                  calling[3] = null;
               } else {
                  calling[0] = Image.createImage("/Casino/calling/bg.png");
                  calling[1] = Image.createImage("/Casino/calling/sweep.png");
                  calling[2] = Image.createImage("/Casino/calling/guy.png");
                  calling[3] = Image.createImage("/Casino/calling/girl.png");
               }
            } catch (Exception e) {
            }
            callingHeight = calling[0].getHeight();
            callingOffset = calling[2].getWidth();
            callingXY[0][0] = 0;
            callingXY[0][1] = 0;
            // Style 2 starts both people off opposite edges and centres every layer vertically in
            // the band.
            callingXY[1][0] = Layout.screenWidth;
            callingXY[1][1] = (callingHeight - calling[1].getHeight()) / 2;
            callingXY[2][0] = -calling[2].getWidth();
            callingXY[2][1] = (callingHeight - calling[2].getHeight()) / 2;
            callingXY[3][0] = Layout.screenWidth;
            callingXY[3][1] = (callingHeight - calling[3].getHeight()) / 2;
            break;
         default:
            break;
      }

      callingActive = true;
      game.setState(STATE_ANIM);
   }

   /**
    * Drops the calling images once the animation has finished or when the table is released.
    */
   private void releaseCallingAni() {
      for (int i = 0; i < 4; ++i) {
         if (calling[i] != null) {
            calling[i] = null;
         }
      }
   }

   // 1 if the hand beats the dealer, -1 if it loses, 0 if both bust
   private int compareWithDealer(int handNumber) {
      // For example a dealer with 23 and a player with 22 give 0, so the coin does not move and
      // the wager is returned.
      if (scoreBoard[0] > BUST_LIMIT && scoreBoard[handNumber] > BUST_LIMIT) {
         return 0;
      } else if (scoreBoard[0] == scoreBoard[handNumber]
            && scoreBoard[handNumber] == BUST_LIMIT) {
         // When both have 21, a dealer who did it with two cards wins; otherwise a player who did
         // it with two cards wins, and if neither did, the dealer wins.
         if (cardSlots[0][2] == -1) {
            return -1;
         } else if (cardSlots[handNumber][2] == -1) {
            return 1;
         } else {
            return -1;
         }
      } else {
         // The player wins only when not bust and either the dealer busted or has less. For
         // example, 20 against the dealer's 18 gives 1, while equal totals such as 18 and 18 give
         // -1.
         return (scoreBoard[0] > BUST_LIMIT || scoreBoard[0] < scoreBoard[handNumber])
               && scoreBoard[handNumber] <= BUST_LIMIT ? 1 : -1;
      }
   }
}

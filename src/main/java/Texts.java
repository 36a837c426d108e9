// The labels and the help text.
public final class Texts {
   /**
    * Title of the main menu List that MainGame builds.
    */
   public static final String gameTitle = "Blackjack Table";
   /**
    * Play and Exit are the main menu's rows in this order; commandAction takes index 0 as Play and
    * any other row as Exit.
    */
   public static final String playLabel = "Play";
   public static final String exitLabel = "Exit";
   public static final String chipsLabel = "Chips: ";
   public static final String betPrefix = "Wager: ";
   public static final String betSuffix = " chips";
   public static final String cardsPrefix = "Cards ";
   /**
    * The 52 is the deck size Shoe.DECK, so the two change together.
    */
   public static final String cardsSuffix = "/52";
   /**
    * The three wagers that left and right choose between before a round, as the help text
    * describes.
    */
   public static final String betThreeQuarters = "Bet 3/4";
   public static final String betQuarter = "Bet 1/4";
   public static final String betNone = "No bet";
   public static final String hitLabel = "Hit";
   public static final String standLabel = "Stand";
   public static final String quitTitle = "Quit";
   /**
    * Asked by the quit prompt, which the phone pausing the MIDlet also opens; OK there saves the
    * profile and ends the game.
    */
   public static final String quitMessage = "Save and quit?";
   public static final String menuTitle = "Options";
   public static final String pauseTitle = "Paused";
   public static final String resetProgressLabel = "Reset progress";
   /**
    * Title of the rankings Form, which lists submitted chip counts best first.
    */
   public static final String rankingsLabel = "Rankings";
   public static final String autoPlayOnLabel = "Auto play: on";
   public static final String autoPlayOffLabel = "Auto play: off";
   public static final String submitLabel = "Submit chips";
   public static final String helpLabel = "Help";
   public static final String soundLabel = "Sound";
   public static final String quitLabel = "Quit";
   public static final String backHint = "Down: back";
   public static final String moreOptionsHint = "Up: more";
   public static final String softkeyOk = "OK";
   public static final String softkeyCancel = "Cancel";
   public static final String softkeySelect = "Select";
   /**
    * Labels the rankings' only command; commandAction treats any command from a screen other than
    * the main menu as this Back.
    */
   public static final String softkeyBack = "Back";
   public static final String softkeyDone = "Done";
   public static final String softkeyMenu = "Menu";
   /**
    * TextWriter.setWrappedText breaks this at spaces and ends a line at each newline, so each
    * paragraph starts a new line in the help box.
    */
   public static final String helpText =
         "You play seat 1 of five against the dealer. Cards count their face, court cards 10 and an "
         + "ace 11 while that keeps a hand within 21, else 1.\n"
         + "Before a round, left and right choose a wager of three quarters or one quarter of your "
         + "chips, or none, and OK deals. A hand closer to 21 than the dealer's wins twice the "
         + "wager back; over 21 loses, and a tie goes to the dealer, but a two-card 21 beats the "
         + "dealer's longer 21. If you and the dealer both go over 21, the wager is returned.\n"
         + "The dealer draws below 16. With auto play off, you choose hit or stand for your hand.\n"
         + "The menu key opens the options; up and down scroll this text.";
}

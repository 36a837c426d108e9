import java.util.Random;

// One 52-card deck. A new shoe is empty and needs a shuffle.
public final class Shoe {
   static final int DECK = 52;
   // the casino, which goes into the shuffle
   public byte seed;
   // the order of the cards; a dealt card's place holds -1
   private int[] cards = new int[DECK];
   private int remaining;

   public final void reshuffle() {
      Random random = new Random(System.currentTimeMillis() * 31 + seed);
      for (int i = 0; i < DECK; i++) {
         cards[i] = i;
      }
      for (int i = DECK - 1; i > 0; i--) {
         int j = random.nextInt(i + 1);
         int card = cards[i];
         cards[i] = cards[j];
         cards[j] = card;
      }
      remaining = DECK;
   }

   public final boolean needsReshuffle() {
      return remaining == 0;
   }

   public final int cardsRemaining() {
      return remaining;
   }

   public final int drawnCount() {
      return DECK - remaining;
   }

   // the next card from the top
   public final int draw() {
      return take(0, 1);
   }

   // the card at place n of the order, or the first one after it still in the shoe
   public final int drawAt(int n) {
      return take(n, 1);
   }

   // the card n places from the end of the order, or the first one before it still in the shoe
   public final int drawEnd(int n) {
      return take(DECK - 1 - n, -1);
   }

   // deals the first card still in the shoe from the place, stepping by step and wrapping round
   private int take(int place, int step) {
      for (int i = 0; i < DECK && remaining > 0; i++) {
         if (cards[place] != -1) {
            int card = cards[place];
            cards[place] = -1;
            remaining--;
            return card;
         }
         place = (place + step + DECK) % DECK;
      }
      return -1;
   }
}

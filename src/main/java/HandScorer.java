// Scores a hand of card frames: frame = row * 4 + column, the row being the rank (ace, 2 to 10,
// jack, queen, king), and -1 an empty slot.
public final class HandScorer {
   private int total;

   // Scores the hand and returns whether it takes another card: fewer than five cards and a
   // total below 17.
   public final boolean scoreHand(int[] cards) {
      int count = 0;
      boolean ace = false;
      total = 0;
      for (int i = 0; i < cards.length; i++) {
         if (cards[i] != -1) {
            int rank = cards[i] / 4 + 1;
            count++;
            if (rank == 1) {
               ace = true;
            }
            total += rank > 10 ? 10 : rank;
         }
      }

      // one ace counts 11 while that stays within 21
      if (ace && total + 10 <= 21) {
         total += 10;
      }
      return count < 5 && total < 17;
   }

   public final int total() {
      return total;
   }
}

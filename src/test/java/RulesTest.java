import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.Test;

// The scoring and the shoe that the rounds rest on.
public class RulesTest {
   // frames are rank row * 4 + suit column: 0 an ace, 4 a two, 36 a ten, 48 a king
   @Test
   public void handScorerCountsAcesAndStandsOnSeventeenOrFiveCards() {
      HandScorer scorer = new HandScorer();
      assertFalse(scorer.scoreHand(new int[] {0, 48, -1, -1, -1}));
      assertEquals(21, scorer.total());
      // two aces: one counts 11, the other 1
      assertTrue(scorer.scoreHand(new int[] {0, 1, -1, -1, -1}));
      assertEquals(12, scorer.total());
      // an ace that would pass 21 counts 1
      assertTrue(scorer.scoreHand(new int[] {0, 16, 36, -1, -1}));
      assertEquals(16, scorer.total());
      assertFalse(scorer.scoreHand(new int[] {36, 24, -1, -1, -1}));
      assertEquals(17, scorer.total());
      // five cards stand below 17
      assertFalse(scorer.scoreHand(new int[] {4, 5, 6, 7, 0}));
      assertEquals(19, scorer.total());
      assertFalse(scorer.scoreHand(new int[] {4, 5, 6, 7, 8}));
      assertEquals(11, scorer.total());
   }

   @Test
   public void aNewShoeNeedsAShuffleAndDealsPassOverDealtCards() throws Exception {
      Shoe shoe = new Shoe();
      assertTrue(shoe.needsReshuffle());
      assertEquals(0, shoe.cardsRemaining());
      shoe.reshuffle();
      assertFalse(shoe.needsReshuffle());
      Field cards = Shoe.class.getDeclaredField("cards");
      cards.setAccessible(true);
      int[] order = ((int[]) cards.get(shoe)).clone();
      int[] deck = order.clone();
      Arrays.sort(deck);
      for (int card = 0; card < 52; card++) {
         assertEquals(card, deck[card]);
      }

      assertEquals(order[1], shoe.drawAt(1));
      assertEquals(order[2], shoe.drawAt(1));
      assertEquals(order[0], shoe.draw());
      assertEquals(order[51], shoe.drawEnd(0));
      assertEquals(order[50], shoe.drawEnd(0));
      assertEquals(5, shoe.drawnCount());
      assertEquals(47, shoe.cardsRemaining());
      // past the end of the order the search wraps round to the first card left
      assertEquals(order[3], shoe.drawAt(50));
      for (int i = 0; i < 46; i++) {
         shoe.draw();
      }
      assertTrue(shoe.needsReshuffle());
      assertEquals(52, shoe.drawnCount());
   }
}

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Test;

// The table as the MIDlet runs it: the first round, wagers, manual play and the screen sizes.
public class TableTest {
   private Phone phone;

   @After
   public void close() {
      phone.close();
   }

   @Test
   public void playDealsTheFirstRoundToEverySeatAndEndsInTheWagerBar() throws Exception {
      phone = new Phone(240, 320, null);
      phone.play();
      assertEquals(1000, phone.table().getChips());
      phone.finishRound();

      int[][] cards = (int[][]) phone.get("cardSlots");
      for (int seat = 0; seat <= 5; seat++) {
         assertTrue("seat " + seat, cards[seat][0] != -1 && cards[seat][1] != -1);
      }
      // the card counter counts what the shoe dealt, and the wager bar offers 3/4
      assertTrue(phone.number("totalCardsDealt") >= 12);
      assertEquals(0, phone.number("betMode"));
      assertEquals(1000, phone.table().getChips());
   }

   @Test
   public void aWagerIsStakedAndPaidByTheDealerComparison() throws Exception {
      phone = new Phone(240, 320, null);
      phone.play();
      phone.finishRound();
      // right twice and left once cycle 3/4, 1/4, no wager, and back to 1/4
      phone.key(Phone.RIGHT);
      phone.key(Phone.RIGHT);
      phone.key(Phone.LEFT);
      phone.ok();
      assertEquals(750, phone.table().getChips());
      assertTrue(phone.is("callingActive"));

      boolean won = false;
      boolean lost = false;
      Phone.waitFor(() -> !phone.is("roundEnded"));
      while (!phone.is("roundEnded")) {
         won |= phone.is("showWin");
         lost |= phone.is("showLose");
         Thread.sleep(5);
      }

      int result = phone.compareWithDealer(1);
      assertEquals(result > 0 ? 1250 : result == 0 ? 1000 : 750, phone.table().getChips());
      assertEquals(result > 0, won);
      assertEquals(result <= 0, lost);

      phone.table().setChips(1000);
      phone.ok();
      assertEquals(250, phone.table().getChips());
   }

   @Test
   public void withAutoPlayOffSeatOneHitsAndStands() throws Exception {
      phone = new Phone(240, 320, null);
      phone.play();
      phone.finishRound();
      // the menu key opens the action menu; its third row turns auto play off
      phone.menu();
      phone.key(Phone.DOWN);
      phone.key(Phone.DOWN);
      phone.ok();
      assertFalse(phone.is("autoPlay"));
      phone.menu();
      phone.ok();

      Phone.waitFor(() -> phone.is("hitStandOpen"));
      int[][] cards = (int[][]) phone.get("cardSlots");
      assertEquals(-1, cards[1][2]);
      phone.ok();
      Phone.waitFor(() -> cards[1][2] != -1);
      Phone.waitFor(() -> phone.is("hitStandOpen") || ((boolean[]) phone.get("stoodFlags"))[1]);
      if (phone.is("hitStandOpen")) {
         phone.key(Phone.RIGHT);
         phone.ok();
         assertTrue(((boolean[]) phone.get("stoodFlags"))[1]);
      } else {
         // a bust stands by itself
         assertTrue(((int[]) phone.get("scoreBoard"))[1] > 21);
      }
      phone.finishRound();
      assertEquals(-1, cards[1][3]);
   }

   @Test
   public void theDealerComparisonRules() throws Exception {
      phone = new Phone(240, 320, null);
      phone.play();
      synchronized (phone.game()) {
         phone.game().pauseGame();
      }
      int[] scores = (int[]) phone.get("scoreBoard");
      int[][] cards = (int[][]) phone.get("cardSlots");
      // a double bust refunds
      scores[0] = 24;
      scores[1] = 22;
      assertEquals(0, phone.compareWithDealer(1));
      // a player bust loses, a dealer bust wins, and a tie below 21 goes to the dealer
      scores[0] = 18;
      assertEquals(-1, phone.compareWithDealer(1));
      scores[0] = 22;
      scores[1] = 12;
      assertEquals(1, phone.compareWithDealer(1));
      scores[0] = 19;
      scores[1] = 19;
      assertEquals(-1, phone.compareWithDealer(1));
      scores[1] = 20;
      assertEquals(1, phone.compareWithDealer(1));
      // 21 against 21: a two-card dealer wins, then a two-card player beats a longer dealer hand
      scores[0] = 21;
      scores[1] = 21;
      cards[0] = new int[] {0, 36, -1, -1, -1};
      cards[1] = new int[] {4, 20, 32, -1, -1};
      assertEquals(-1, phone.compareWithDealer(1));
      cards[0] = new int[] {4, 20, 32, -1, -1};
      cards[1] = new int[] {0, 36, -1, -1, -1};
      assertEquals(1, phone.compareWithDealer(1));
      cards[1] = new int[] {8, 12, 16, 4, -1};
      assertEquals(-1, phone.compareWithDealer(1));
   }

   @Test
   public void aWagerPlaysThroughOnSmallAndMiddleScreens() throws Exception {
      int[][] sizes = {{128, 160, 0}, {176, 220, 1}};
      for (int i = 0; i < sizes.length; i++) {
         phone = new Phone(sizes[i][0], sizes[i][1], null);
         assertEquals(sizes[i][2], Layout.platform);
         phone.play();
         phone.finishRound();
         phone.ok();
         assertEquals(250, phone.table().getChips());
         phone.finishRound();
         close();
      }
   }
}

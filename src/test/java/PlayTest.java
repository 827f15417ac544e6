/*
 * Plays moves by clicking squares of one frame and reads back pieces, square lighting and the
 * status line. Squares are (x, y) from 0, written as column x+1 and row letter a+y, so (4, 8) is
 * 5i and (5, 6) is 6g. Most tests first strip the board to the kings and place a few pieces on the
 * event thread, then queue the answers to promotion or Lion questions before the click that raises
 * them.
 */
import static org.junit.jupiter.api.Assertions.*;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/** Two people play on one board, by clicks on MainFrame as Chu builds it. */
@Timeout(60)
class PlayTest extends OneWindowTest {
  Board board() throws Exception {
    return Ui.board(f);
  }

  String at(int x, int y) throws Exception {
    PieceRepresentation pr = Ui.onEdt(() -> board().getPiece(x, y));
    // Empty squares read as a dot, others as b or w plus the abbreviation, such as bLn for Black's
    // Lion.
    return pr == null ? "." : (pr.isBlack() ? "b" : "w") + pr.getAbbrev();
  }

  /** changes the board before the first move, as Edit squares would */
  void setUp(java.util.function.Consumer<Board> change) throws Exception {
    Ui.onEdt(() -> { change.accept(board()); return null; });
  }

  @Test
  void startsWithTheStandardPosition() throws Exception {
    assertTrue(f.isShowing());
    Board b = board();
    assertEquals(46, b.getPiecesOnBoard(true));
    assertEquals(46, b.getPiecesOnBoard(false));
    assertEquals("bK", at(6, 11));
    assertEquals("wK", at(5, 0));
    assertEquals("bLn", at(6, 9));
    assertEquals("bGB", at(8, 7));
    assertEquals("Black to move.", Ui.status(f));
  }

  @Test
  void pawnMovesAndEmptyOrEnemyFirstClicksDoNothing() throws Exception {
    Ui.click(f, 4, 5);          // empty square
    Ui.click(f, 4, 3);          // White's pawn
    Ui.click(f, 4, 6);
    assertEquals("Black to move.", Ui.status(f));
    assertEquals("wP", at(4, 3));
    Ui.click(f, 4, 8);          // 5i
    // Selecting the pawn lights its one target square, 5h; clicking the pawn again clears the
    // light.
    assertEquals(1, board().getCell(4, 7).getLighting());
    Ui.click(f, 4, 8);          // put it down again
    assertEquals(0, board().getCell(4, 7).getLighting());
    Ui.click(f, 4, 8);
    // (4, 6) is two squares ahead, so the pawn stays on 5i and stays selected for the next click.
    Ui.click(f, 4, 6);          // not a pawn's move: refused
    assertEquals("bP", at(4, 8));
    Ui.click(f, 4, 7);
    assertEquals("bP", at(4, 7));
    assertEquals(".", at(4, 8));
    assertTrue(Ui.status(f).startsWith("White to move. Last move: 1 P 5i - 5h"), Ui.status(f));
  }

  @Test
  void captureAndPromotionAcceptedOrDeclined() throws Exception {
    setUp(b -> { Ui.kingsOnly(b); Ui.put(b, 4, 9, "Rook", true); Ui.put(b, 4, 5, "Pawn", false);
                 Ui.put(b, 0, 6, "Rook", true); Ui.put(b, 11, 4, "Pawn", false); Ui.put(b, 11, 0, "Lance", false); });
    Ui.click(f, 4, 9);
    Ui.click(f, 4, 5);          // takes the pawn, outside the zone: no question
    assertEquals("bR", at(4, 5));
    // White had its King, two pawns and a lance, four pieces; the capture leaves three.
    assertEquals(3, board().getPiecesOnBoard(false));
    assertTrue(Ui.status(f).contains("1 R 5j x 5f"), Ui.status(f));
    Ui.click(f, 11, 4);
    Ui.click(f, 11, 5);
    // Queued for the promotion question raised by the rook's move into the zone two clicks later.
    Ui.answer("Yes");
    Ui.click(f, 4, 5);
    Ui.click(f, 4, 3);          // into the zone: promotes
    assertEquals("b+R", at(4, 3));
    assertTrue(Ui.status(f).endsWith("5f - 5d +"), Ui.status(f));
    Ui.click(f, 11, 0);
    Ui.click(f, 11, 1);
    Ui.answer("No");
    Ui.click(f, 0, 6);
    Ui.click(f, 0, 2);          // declined
    assertEquals("bR", at(0, 2));
    // A declined promotion is recorded on the piece and written as = in the move.
    assertTrue(board().getPiece(0, 2).wasDelayed());
    assertTrue(Ui.status(f).endsWith("1g - 1c ="), Ui.status(f));
  }

  @Test
  void lionDoubleMoveAndPass() throws Exception {
    setUp(b -> { Ui.kingsOnly(b); Ui.put(b, 5, 6, "Lion", true); Ui.put(b, 5, 5, "Pawn", false);
                 Ui.put(b, 5, 4, "Gold General", false); Ui.put(b, 0, 3, "Pawn", false); });
    // Answers yes to going on after the Lion's first capture, so the next click can take the gold.
    Ui.answer("Yes");
    Ui.click(f, 5, 6);
    Ui.click(f, 5, 5);          // takes the pawn, then may go on
    assertEquals(7, board().getCell(5, 4).getLighting());
    Ui.click(f, 5, 4);          // and takes the gold
    assertEquals("bLn", at(5, 4));
    assertEquals(".", at(5, 5));
    assertEquals(".", at(5, 6));
    assertTrue(Ui.status(f).contains("1 Ln 6g x 6f x 6e"), Ui.status(f));
    Ui.click(f, 0, 3);
    Ui.click(f, 0, 4);
    Ui.answer("Yes");
    Ui.click(f, 5, 4);
    Ui.click(f, 5, 5);          // a step to an empty square ...
    // Returning to the starting square after a step onto an empty one counts as a pass, written
    // with !.
    Ui.click(f, 5, 4);          // ... and back: a pass
    assertEquals("bLn", at(5, 4));
    assertEquals(".", at(5, 5));
    assertTrue(Ui.status(f).startsWith("White to move. Last move: 2 Ln 6e !"), Ui.status(f));
  }

  @Test
  void flippedBoardTakesClicksWhereItIsDrawn() throws Exception {
    // The same board coordinates still move Black's pawn after the flip.
    Ui.choose(f, "Flip board");
    Ui.click(f, 4, 8);
    Ui.click(f, 4, 7);
    assertEquals("bP", at(4, 7));
  }

  java.awt.Dimension editSize;

  /** the next Edit Square dialog with this title gets the piece chosen; its size is kept */
  void edit(String title, String name) {
    // Registers a handler for the matching dialog that records its size, picks the piece in its
    // combo box and closes it.
    Ui.onDialog(d -> d.getTitle().equals(title), d -> {
      editSize = d.getSize();
      ((JComboBox<?>) Ui.find(d.getContentPane(), JComboBox.class, null)).setSelectedItem(name);
      d.dispose();
    });
  }

  @Test
  void editSquaresPutsThePieceChosenAndDropsTheSelection() throws Exception {
    Ui.click(f, 4, 8);          // a pawn selected, 5h lit
    Ui.choose(f, "Edit squares");
    // (4, 5) is 5f; the Lion is placed as White's, as the later check of wLn shows.
    edit("Edit Square 5f", "Lion");
    Ui.click(f, 4, 5);
    assertTrue(editSize.width > 100 && editSize.height > 50, "" + editSize);
    edit("Edit Square 5i", "<empty>");
    Ui.click(f, 4, 8);
    Ui.onDialog(d -> d.getTitle().equals("Edit Square 6i"), d -> {
      for (String text : new String[] {"Has not yet promoted", "May not promote yet"}) {
        AbstractButton button = (AbstractButton) Ui.find(d.getContentPane(), AbstractButton.class, text);
        // A button missing from the dialog is skipped.
        if (button != null) button.doClick();
      }
      d.dispose();
    });
    Ui.click(f, 5, 8);          // marked as declined, then as free to promote again
    assertTrue(board().getPiece(5, 8).wasDelayed() && board().getPiece(5, 8).isOK());
    // Choosing the item again leaves edit mode, and the earlier selection has been dropped, so 5h
    // is no longer a target.
    Ui.choose(f, "Edit squares");
    Ui.click(f, 4, 7);          // no longer lit: nothing happens
    assertEquals("wLn", at(4, 5));
    // White's 46 pieces plus the Lion placed on 5f make 47.
    assertEquals(47, board().getPiecesOnBoard(false));
    assertEquals(".", at(4, 8));
    assertEquals("Black to move.", Ui.status(f));
  }

  @Test
  void aSetupFileThatCannotBeReadKeepsTheGame() throws Exception {
    SaveTest.chooseFile(new java.io.File("board-missing.data"));
    // The missing file cannot be read; after OK the standard game stays playable and the handicap
    // stays none.
    Ui.answer("Unable to read file", "OK", null);
    Ui.choose(f, "New handicap game...");
    Ui.click(f, 4, 8);
    Ui.click(f, 4, 7);
    assertEquals("bP", at(4, 7));
    assertEquals("none", Ui.get(f, "handicap"));
  }

  @Test
  void takingTheKingEndsTheGame() throws Exception {
    setUp(b -> { Ui.kingsOnly(b); Ui.put(b, 5, 5, "Free King", true); Ui.put(b, 0, 3, "Pawn", false); });
    Ui.click(f, 5, 5);
    Ui.click(f, 5, 0);
    assertEquals("Game over. Last move: 1 FK 6f x 6a Black wins: White has no royal piece left.", Ui.status(f));
    assertFalse(((Move) Ui.get(f, "move")).isBlack());   // the move in hand is White's, as Save writes it
    assertNull(Ui.get(f, "selected"));
    // With the game over, White's pawn does not move.
    Ui.click(f, 0, 3);          // no more moves
    Ui.click(f, 0, 4);
    assertEquals("wP", at(0, 3));
  }

  @Test
  void aSideLeftWithRoyalPiecesOnlyLoses() throws Exception {
    // White keeps only its King once the rook takes the pawn on 1f.
    setUp(b -> { Ui.kingsOnly(b); Ui.put(b, 0, 9, "Rook", true); Ui.put(b, 0, 5, "Pawn", false); });
    Ui.click(f, 0, 9);
    Ui.click(f, 0, 5);
    assertTrue(Ui.status(f).endsWith("Black wins: White has only royal pieces left."), Ui.status(f));
  }

  @Test
  void aRepeatedPositionIsRefused() throws Exception {
    // Each row is from x, y to x, y, Black and White in turn; the fifth repeats Black's first
    // move.
    int[][] moves = { {8, 7, 8, 6}, {3, 4, 3, 5}, {8, 6, 8, 7}, {3, 5, 3, 4}, {8, 7, 8, 6} };
    for (int[] m : moves) {
      Ui.click(f, m[0], m[1]);
      Ui.click(f, m[2], m[3]);
    }
    // Black's Go-Between would stand again where it stood after Black's first move
    assertEquals("bGB", at(8, 7));
    assertTrue(Ui.status(f).startsWith("Black to move.") && Ui.status(f).endsWith("refused."), Ui.status(f));
  }
}

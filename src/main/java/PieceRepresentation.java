/*
 * Wraps a Piece with its owner's colour and that piece's promotion state. checkAndPromote takes
 * the from and to squares, decides whether the move touches the promotion zone, may ask the user
 * in a dialog, and returns a Promotion describing the outcome. promote replaces the held Piece
 * with its promoted form looked up in the pieces table. The promoted, delayedPromotion and
 * promotionOK flags persist between calls and change what later calls do. The display methods
 * shift the graphic index by colour and strip a "*P*" marker from names.
 */
import java.util.Hashtable;

import javax.swing.JOptionPane;

class PieceRepresentation
{
  private Piece thePiece;
  private boolean colour; // Black is true
  /**
   * Set once by promote. After that, checkAndPromote returns an empty Promotion and promote does
   * nothing.
   */
  private boolean promoted;
  /**
   * Becomes true when an offered promotion is declined. It sends later zone moves through the
   * delayed branch of checkAndPromote.
   */
  private boolean delayedPromotion;
  /**
   * Set for a non-Pawn the first time the delayed branch runs, so that branch is entered at most
   * once for that piece.
   */
  private boolean promotionOK;

  public PieceRepresentation(Piece thePiece, boolean colour)
  {
    promoted = false;
    delayedPromotion = false;
    promotionOK = false;

    // A null piece is only reported in a modal error dialog; the constructor still completes and
    // stores the null.
    if (thePiece == null)
      JOptionPane.showMessageDialog(null,
                                "PieceRepresentation constructor error\nReport this to bugs@chess-support.example",
                                "Invariant Violated",
                                JOptionPane.ERROR_MESSAGE );
    this.thePiece = thePiece;
    this.colour = colour;
  }

  /**
   * Leaves colour false (White) and holds no piece; replicate fills in the fields afterwards.
   */
  public PieceRepresentation()
  {
    promoted = false;
    delayedPromotion = false;
    promotionOK = false;
    thePiece = null;
  }

  /**
   * The held Piece is replicated too, but that copy still shares its move arrays with the
   * original.
   */
  public PieceRepresentation replicate()
  {
    PieceRepresentation copy = new PieceRepresentation();

    copy.thePiece = thePiece.replicate();
    copy.colour = colour;
    copy.promoted = promoted;
    copy.delayedPromotion = delayedPromotion;
    copy.promotionOK = promotionOK;

    return (copy);
  }

  public boolean isOK()
  {
    return (promotionOK);
  }

  public void setOK(boolean promotionOK)
  {
    this.promotionOK = promotionOK;
  }

  public boolean wasDelayed()
  {
    return (delayedPromotion);
  }

  public void setDelayed(boolean delayedPromotion)
  {
    this.delayedPromotion = delayedPromotion;
  }

  /**
   * White pieces (colour false) use an index 39 above the Piece's own. For example, graphic 5
   * gives 5 for Black and 44 for White.
   */
  public int getGraphic()
  {
    int temp = 0;
    temp = thePiece.getGraphic();
    if (!colour)
      temp += 39;
    return (temp);
  }

  public Piece getPiece()
  {
    return (thePiece);
  }

  public boolean isBlack()
  {
    return (colour);
  }

  public void setColour(boolean colour)
  {
    this.colour = colour;
  }

  public int value()
  {
    return (thePiece.value());
  }

  /**
   * Returns a default Promotion, meaning nothing happened, when the piece is already promoted or
   * the move is outside the zone. forced lets a previously declined non-Pawn promote. optional
   * decides two things: whether the user is asked, and whether the piece is swapped here or only
   * reported.
   */
  public Promotion checkAndPromote(Coordinates from,
                                   Coordinates to,
                                   boolean forced,
                                   boolean optional,
                                   Hashtable pieces)
  {
    int atRank, toRank;

    // At edge of board means forced to promote....
    boolean promote;
    int choice;
    String ch;

    ch = null;

    final int suggested = 0;
    final int proceed = 1;
    final int stop = 0;

    boolean draw;

    draw = false;

    if (promoted)
      return (new Promotion());

    boolean mandatory = false;
    atRank = from.y();
    toRank = to.y();

    if (colour) // Black's ranks are counted from the opposite edge
    {
      atRank = 11 - atRank;
      toRank = 11 - toRank;
    }

    // The move is in the zone if either square, after flipping, is rank 8 to 11. Moving from rank
    // 7 to rank 8 gives 12 - 8 = 4, which qualifies; rank 7 alone gives 5, which does not.
    promote = (12 - atRank <= 4) | (12 - toRank <= 4);

    choice = suggested;

    // A finalRank piece reaching rank 11 must promote. Setting choice to proceed skips the prompt,
    // and mandatory is reported back to the caller.
    if ((toRank == 11) & thePiece.getFinalRank())
    {
      choice = proceed;
      promote = true;
      mandatory = true;
    }

    // Runs only after an earlier decline while promotionOK is still false. A Pawn gets no
    // promotion and keeps delayedPromotion. Any other piece promotes only if forced, and it sets
    // promotionOK so this branch does not run for it again.
    if (promote & (choice == suggested) & delayedPromotion & !promotionOK)
    {
      // See if delayed promotion is happening
      if (thePiece.getName().equals("Pawn"))
        promote = false;
      else
        if (forced)
          promote = true;
        else
          promote = false;

      // Set these here since we need to use promotionOK
      // if we have suggested delayed promotion
      if (thePiece.getName().equals("Pawn"))
        delayedPromotion = true;
      else
        promotionOK = true;
    }

    if (promote)      // Within promotion range
    {
      ch = thePiece.getPromotion();
      draw = false;

      // With an empty promotion name, choice stays at suggested. That has the same value, 0, as
      // stop, so such a piece ends in the not-promoted result below.
      if (choice == suggested && !promoted && ch.length() > 0)
      {
        if (optional & !mandatory)
        {
          String s1 = "Do you wish to promote?";
          String s2 = "Optional Promotion";

          choice = JOptionPane.showConfirmDialog( null,
                                                  s1,
                                                  s2,
                                                  JOptionPane.YES_NO_OPTION);
          // showConfirmDialog returns 0 for Yes; No or closing the dialog maps to stop.
          choice = (choice == 0) ? proceed : stop;
        }
        else
          choice = proceed;

        // This only ever turns the flag on. A declined offer marks the piece so its later zone
        // moves go through the delayed branch.
        if (!delayedPromotion)
          delayedPromotion = choice != proceed;

        // draw is passed as Promotion's didNotPromote and is true when the user declined.
        draw = choice != proceed;
      }

      if (choice == proceed)
      {
        // With optional, the piece is swapped now. Otherwise the Piece is left unchanged and the
        // result only reports whether it has a promotion.
        if (optional)
          promote = promote(pieces);
        else
          promote = !thePiece.getPromotion().equals("");
        return (new Promotion(promote, mandatory, draw));
      }
      else
        return (new Promotion(false, false, draw));
    }
    else
      return (new Promotion());
  }

  /**
   * Replaces the held Piece with the table entry keyed by its promotion name and sets promoted.
   * Returns false, with no change, when the piece is already promoted or the promotion name is
   * empty.
   */
  public boolean promote(Hashtable pieces)
  {
    String name = null;
    Piece newPiece = null;

    boolean response;
    response = false;
    name = thePiece.getPromotion();
    // Promotion name is what the Promotion is called
    // not the name

    newPiece = (Piece)(pieces.get(name));
    if (!promoted)
    {
      if (name.length() > 0)
      {
        promoted = true;
        thePiece = newPiece;
        response = true;
      }
    }

    return (response);
  }

  public boolean isPromoted()
  {
    return (promoted);
  }

  public String getAbbrev()
  {
    return (thePiece.getAbbrev());
  }

  public String getRawName()
  {
    return (thePiece.getRawName());
  }

  /**
   * A name with a leading "*P*" is shown in parentheses: "*P*Rook" becomes "(Rook)".
   */
  public String getName()
  {
    String returnValue = thePiece.getName();
    if (returnValue.startsWith("*P*"))
      returnValue = "(" + returnValue.substring(3) + ")";
    return (returnValue);
  }

  /**
   * Gives the promotion name the same "*P*" treatment as getName.
   */
  public String getPromotion()
  {
    String returnValue = thePiece.getPromotion();
    if (returnValue.startsWith("*P*"))
      returnValue = "(" + returnValue.substring(3) + ")";
    return (returnValue);
  }
}

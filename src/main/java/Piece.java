/**
 * Holds the fixed movement and promotion data for one piece type, all of it read back through
 * getters. The range, lion and jump arrays are indexed by the direction numbers 0 to 7 listed
 * beside the fields. PiecesData builds these objects from its data file. PieceRepresentation reads
 * them and swaps one for another when a piece promotes. The static getName maps an abbreviation
 * such as "+P" to a display name and needs no instance.
 */
public class Piece
{
  private String name;
  private String shortName;
  /**
   * Indexed by the direction numbers listed below. PiecesData stores 1 for a single step, 50 for
   * RANGE and 0 where the piece cannot move in that direction.
   */
  private byte[] range; // How far a piece can move in each direction

  private boolean[] lion; // True if the move in that direction is a lion move

  private boolean[] jump;   // True if the move in that direction is a jumping move
                            //  Possible directions
                            // forward NW, N, NE
                            // 0       1  2
                            // sideways W.E
                            // 3        4
                            // backward SW, S, SE
                            // 5        6  7

  private boolean lionPower;
  private boolean crownPrince;
  private int graphic;    // Offset of graphic to use from base array
  /**
   * When true, PieceRepresentation.checkAndPromote makes promotion mandatory when the piece
   * reaches rank 11.
   */
  private boolean finalRank;
  /**
   * Holds a key into the pieces table, which PieceRepresentation.promote uses to look up the
   * promoted Piece.
   */
  private String promotion; // Piece it promotes to, empty if none
  private int value;      // Basic value

  /**
   * The arrays are kept by reference, not copied. Each needs eight entries so that getRange,
   * getJump and getLion can be indexed by any direction.
   */
  public Piece(String name,
               String promotion,
               String shortName,
               byte[] range,
               boolean[] lion,
               boolean[] jump,
               boolean lionPower,
               boolean crownPrince,
               boolean finalRank,
               int graphic,
               int value)
  {

         this.name = name;
         this.promotion = promotion;
         this.shortName = shortName;
         this.range = range;
         this.lion = lion;
         this.jump = jump;
         this.lionPower = lionPower;
         this.crownPrince = crownPrince;
         this.finalRank = finalRank;
         this.graphic = graphic;
         this.value = value;
  }

  /**
   * Leaves every field at its default value; replicate fills them in afterwards.
   */
  public Piece()
  {
  }

  /**
   * Shallow copy: the range, lion and jump arrays are shared with the original, so a write into
   * one copy's array is seen through the other.
   */
  public Piece replicate()
  {
    Piece copy = new Piece();

    copy.name = name;
    copy.shortName = shortName;
    copy.range = range;
    copy.lion = lion;
    copy.jump = jump;
    copy.lionPower = lionPower;
    copy.graphic = graphic;
    copy.finalRank = finalRank;
    copy.promotion = promotion;

    copy.value = value;
    copy.crownPrince = crownPrince;

    return (copy);
  }

  public String getAbbrev()
  {
    return (shortName);
  }

  public String getName()
  {
    return (name);
  }

  /**
   * Spaces become '#' so the name stays a single token without whitespace. This reverses
   * PiecesData turning '#' into spaces: "Gold General" gives "Gold#General".
   */
  public String getRawName()
  {
    return (name.replace(' ', '#'));
  }

  public String getPromotion()
  {
    return (promotion);
  }

  /**
   * direction follows the 0 to 7 numbering above; an index outside that range throws
   * ArrayIndexOutOfBoundsException.
   */
  public byte getRange(int direction)
  {
      return (range[direction]);
  }

  public boolean getJump(int direction)
  {
    return (jump[direction]);
  }

  public boolean getLion(int direction)
  {
    return (lion[direction]);
  }

  public boolean getLionPower()
  {
    return (lionPower);
  }

  public boolean getFinalRank()
  {
    return (finalRank);
  }

  public int getGraphic()
  {
    return (graphic);
  }

  public boolean isCrownPrince()
  {
    return (crownPrince);
  }

  public int value()
  {
    return (value);
  }

  /**
   * Matching is case-insensitive because the input is upper-cased first, so "+p" gives "Tokin".
   * Any abbreviation not listed gives the empty string, and a null argument throws
   * NullPointerException at toUpperCase. Some results carry a "*P*" prefix, which
   * PieceRepresentation.getName turns into parentheses.
   */
  public static String getName(String which)
  // Useful utility
  {
    String response;
    response = null;
    response = "";
    String pp;

    pp = which.toUpperCase();

    if (pp.equals("P"))
      response = "Pawn";

    else if (pp.equals("+P"))
      response = "Tokin";

    else if (pp.equals("K"))
      response = "King";

    else if (pp.equals("L"))
      response = "Lance";

    else if (pp.equals("+L"))
      response = "White Horse";

    else if (pp.equals("S"))
      response = "Silver General";

    else if (pp.equals("+S"))
      response = "*P*Vertical Mover";

    else if (pp.equals("G"))
      response = "Gold General";

    else if (pp.equals("+G"))
      response = "*P*Rook";

    else if (pp.equals("C"))
      response = "Copper General";

    else if (pp.equals("+C"))
      response = "*P*Side Mover";

    else if (pp.equals("B"))
      response = "Bishop";

    else if (pp.equals("+B"))
      response = "*P*Dragon Horse";

    else if (pp.equals("R"))
      response = "Rook";

    else if (pp.equals("+R"))
      response = "*P*Dragon King";

    else if (pp.equals("BT"))
      response = "Blind Tiger";

    else if (pp.equals("+BT"))
      response = "Flying Stag";

    else if (pp.equals("DH"))
      response = "Dragon Horse";

    else if (pp.equals("+DH"))
      response = "Horned Falcon";

    else if (pp.equals("DK"))
      response = "Dragon King";

    else if (pp.equals("+DK"))
      response = "Soaring Eagle";

    else if (pp.equals("DE"))
      response = "Drunk Elephant";

    else if (pp.equals("+DE"))
      response = "Crown Prince";

    else if (pp.equals("FL"))
      response = "Ferocious Leopard";

    else if (pp.equals("+FL"))
      response = "*P*Bishop";

    else if (pp.equals("FK"))
      response = "Free King";

    else if (pp.equals("LN"))
      response = "Lion";

    else if (pp.equals("GB"))
      response = "Go-Between";

    else if (pp.equals("+GB"))
      response = "*P*Drunk Elephant";

    else if (pp.equals("KY"))
      response = "Kylin";

    else if (pp.equals("+KY"))
      response = "*P*Lion";

    else if (pp.equals("PH"))
      response = "Phoenix";

    else if (pp.equals("+PH"))
      response = "*P*Free King";

    else if (pp.equals("RC"))
      response = "Reverse Chariot";

    else if (pp.equals("+RC"))
      response = "Whale";

    else if (pp.equals("SM"))
      response = "Side Mover";

    else if (pp.equals("+SM"))
      response = "Free Boar";

    else if (pp.equals("VM"))
      response = "Vertical Mover";

    else if (pp.equals("+VM"))
      response = "Flying Ox";

    return (response);
  }
}

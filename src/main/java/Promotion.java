/**
 * Carries the outcome of a promotion check returned by PieceRepresentation.checkAndPromote:
 * whether the piece promoted, whether it had to, whether the player declined, and whether the move
 * was legal, with no setters after construction.
 */
public class Promotion
{
  private boolean promoted;
  private boolean compulsory;
  // Forced by bottom piece rule

  private boolean didNotPromote;
  // Declined an optional promotion

  private boolean legal = true;
  // Usually true

  public Promotion()
  {
    promoted = false;
    compulsory = false;
    didNotPromote = false;
    legal = true;
  }

  public Promotion(boolean legal)
  {
    promoted = false;
    compulsory = false;
    didNotPromote = false;
    this.legal = legal;
  }

  /**
   * legal is not set here, so it keeps its initializer value of true.
   */
  public Promotion(boolean promoted, boolean compulsory, boolean didNotPromote)
  {
    this.promoted = promoted;
    this.compulsory = compulsory;
    this.didNotPromote = didNotPromote;
  }

  public boolean isPromoted()
  {
    return (promoted);
  }

  public boolean isLegal()
  {
    return (legal);
  }

  /**
   * Compulsory only counts when a promotion actually happened. A forced case for a piece with no
   * promotion name therefore reports false.
   */
  public boolean wasCompulsory()
  {
    return (promoted & compulsory);
  }

  public boolean didNotPromote()
  {
    return (didNotPromote);
  }
}

/**
 * Mutable holder for a saved game's header, handed to HeaderDialog. black and white are never
 * null; the comments start empty.
 */
class HeaderParameters {
  /**
   * Set only by the constructor; saveGame writes it as the first line of a game file, and openGame
   * passes that line back in here.
   */
  private String format;
  private String black="";
  private String white="";
  /**
   * The five comment lines follow the two player names in a saved game, one line each, and are
   * read back in the same order.
   */
  private String comment1="";
  private String comment2="";
  private String comment3="";
  private String comment4="";
  private String comment5="";

  /**
   * Every other field keeps its default until a setter replaces it; openGame fills them straight
   * from the lines of the file.
   */
  public HeaderParameters(String format) {
    this.format=format;
  }

  public String getFormat() { return format; }
  public String getBlack() { return black; }
  public void setBlack(String black) { this.black=black; }
  public String getWhite() { return white; }
  public void setWhite(String white) { this.white=white; }
  public String getComment1() { return comment1; }
  public void setComment1(String comment1) { this.comment1=comment1; }
  public String getComment2() { return comment2; }
  public void setComment2(String comment2) { this.comment2=comment2; }
  public String getComment3() { return comment3; }
  public void setComment3(String comment3) { this.comment3=comment3; }
  public String getComment4() { return comment4; }
  public void setComment4(String comment4) { this.comment4=comment4; }
  public String getComment5() { return comment5; }
  public void setComment5(String comment5) { this.comment5=comment5; }
}

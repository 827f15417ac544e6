/**
 * Mutable holder for a game's time settings: the black and white allowances in milliseconds, as
 * TimeDialog reads and writes them, plus the sudden-death and reset-time flags. Every field has a
 * plain getter and setter with no checks.
 */
class TimeParameters {
  private long black; 
  private long white; 
  private boolean suddenDeath;
  private boolean resetTime;


  public TimeParameters(long black,long white,boolean suddenDeath,boolean resetTime) {
    this.black=black;
    this.white=white;
    this.suddenDeath=suddenDeath;
    this.resetTime=resetTime;
  }

  public long getBlack() {
    return black;
  }

  public long getWhite() {
    return white;
  }

  public boolean getSuddenDeath() {
    return suddenDeath;
  }
  public boolean getResetTime() {
    return resetTime;
  }
  public void setSuddenDeath(boolean suddenDeath) {
    this.suddenDeath=suddenDeath;
  }
  public void setResetTime(boolean resetTime) {
    this.resetTime=resetTime;
  }
  public void setBlack(long black) {
    this.black=black;
  }

  public void setWhite(long white) {
    this.white=white;
  }
}

/**
 * Holds nine search settings as a plain mutable record. The constructor sets them all in a fixed
 * order, and each has a getter and a setter that return or store the value unchanged, with no
 * checks. SearchDialog reads them to set up its sliders and writes them back when Finished is
 * pressed, so values outside the slider ranges are accepted here but make that dialog's
 * constructor throw.
 */
class SearchParameters {


	private int ply;
	private int threshold1;
	private int threshold2;
	private int threshold3;
	private int expectedMoves;
	private int divisor2;
	private int divisor3;
	/**
	 * Both time settings are in milliseconds, since SearchDialog converts them to and from whole
	 * seconds.
	 */
	private long threshold3Time;
	private long byoYomiTime;

	public SearchParameters(int ply, int threshold1, int threshold2,
		int threshold3, int expectedMoves, int divisor2, int divisor3,
		long threshold3Time, long byoYomiTime) {
		this.ply = ply;
		this.threshold1 = threshold1;
		this.threshold2 = threshold2;
		this.threshold3 = threshold3;
		this.expectedMoves = expectedMoves;
		this.divisor2 = divisor2;
		this.divisor3 = divisor3;
		this.threshold3Time = threshold3Time;
		this.byoYomiTime = byoYomiTime;
		}

	public int getPly() {return this.ply;}
	public void setPly(int ply) {this.ply = ply;}
	public int getThreshold1() {return this.threshold1;}
	public void setThreshold1(int threshold1) {
		this.threshold1 = threshold1;}
	public int getThreshold2() {return this.threshold2;}
	public void setThreshold2(int threshold2) {
		this.threshold2 = threshold2;}
	public int getThreshold3() {return this.threshold3;}
	public void setThreshold3(int threshold3) {
		this.threshold3 = threshold3;}
	public int getExpectedMoves() {return this.expectedMoves;}
	public void setExpectedMoves(int expectedMoves) {
		this.expectedMoves = expectedMoves;}

	public int getDivisor2() {return this.divisor2;}
	public void setDivisor2(int divisor2) {this.divisor2 = divisor2;}
	public int getDivisor3() {return this.divisor3;}
	public void setDivisor3(int divisor3) {this.divisor3 = divisor3;}
	public long getThreshold3Time() {
		return this.threshold3Time;}
	public void setThreshold3Time(long threshold3Time) {
		this.threshold3Time = threshold3Time;}
	public long getByoYomiTime() {
		return this.byoYomiTime;}
	public void setByoYomiTime(long byoYomiTime) {
		this.byoYomiTime = byoYomiTime;}

	}

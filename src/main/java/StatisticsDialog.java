/*
 * Displays search statistics passed into its constructor as a column of text labels in a non-modal
 * dialog. All the work happens in the constructor, which formats each value into a label and
 * stacks the labels vertically. The dialog holds no other state and is not shown until the caller
 * makes it visible; being non-modal, it leaves the parent frame usable while it is open.
 */
import javax.swing.BoxLayout;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;

public class StatisticsDialog extends JDialog {


	/**
	 * Each label is built and added once; none is read again after construction.
	 */
	private JLabel time, exact, lower, upper, near, total, collide,
		errors, replace, repetitions, entries, retries, depth, finalResult;

	public StatisticsDialog(String resultString, long sec, long ssec, int nodesSearched, int exactTranspositions, int lowerTranspositions, int upperTranspositions, int nearTranspositions, int collisions, int hashingErrors, int replacements, int illegalRepetitions, int entries, int allocatedTableSize, int retries, int depth, JFrame parentFrame) {
		super(parentFrame, "Show Statistics", false);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));
		// ssec is padded to three digits: sec 3 and ssec 5 print as 3.005.
		this.time = new JLabel("Computer took " + sec + "." + String.format("%03d", ssec) + " " +
			" seconds to move");
		this.getContentPane().add(this.time);
		this.finalResult = new JLabel(resultString);
		this.getContentPane().add(this.finalResult);
		this.exact = new JLabel("Number of exact-score transpositons " +
			"found: " + exactTranspositions);
		this.getContentPane().add(this.exact);
		this.lower = new JLabel("Number of lower-bound-score " +
			"transpositons found: " + lowerTranspositions);
		this.getContentPane().add(this.lower);
		this.upper = new JLabel("Number of upper-bound-score " +
			"transpositons found: " + upperTranspositions);
		this.getContentPane().add(this.upper);
		// The percentage is the float division of 100 times the hit count by nodesSearched: 50
		// hits over 400 nodes give 12.5%. With nodesSearched at 0 it prints Infinity or NaN
		// instead of throwing.
		this.total = new JLabel("Total number of transpositons found: " +
			(exactTranspositions+lowerTranspositions+upperTranspositions) +
			" " + ", " + " " +
			((float)(100*(exactTranspositions+lowerTranspositions+upperTranspositions))/nodesSearched) + "%");
		this.getContentPane().add(this.total);
		this.near = new JLabel("Number of insufficient " +
			"transpositons found: " + nearTranspositions);
		this.getContentPane().add(this.near);
		this.collide = new JLabel("Number of hashing collisions: " + collisions);
		this.getContentPane().add(this.collide);
		this.errors = new JLabel("Number of hashing errors (checksums " +
			"differ): " + hashingErrors);
		this.getContentPane().add(this.errors);
		this.replace = new JLabel("Number of transposition-table entries " +
			"replaced: " + replacements);
		this.getContentPane().add(this.replace);
		this.repetitions = new JLabel("Number of illegal positions due to " +
			"repetition: " + illegalRepetitions);
		this.getContentPane().add(this.repetitions);
		// Uses the same float percentage against the table capacity: 256 of 1024 entries gives
		// 25.0%. The product 100*entries is taken in int first, so it is exact only while entries
		// stays below 21474837.
		this.entries = new JLabel("There are " + entries + " " +
			"entries in the transposition table, out of a possible" +
			" " + allocatedTableSize + "," + " " +
			((float)(100*entries)/allocatedTableSize) + "%");
		this.getContentPane().add(this.entries);
		this.retries = new JLabel("Number of times the computer has been " +
			"forced to retry (cumulative), due to illegal move: " + retries);
		this.getContentPane().add(this.retries);
		this.depth = new JLabel("Maximum depth searched (excluding selective " +
			"search): " + depth);
		this.getContentPane().add(this.depth);
		}
	}

/*
 * Lets the user edit the nine search settings held in a SearchParameters object through a modal
 * dialog of labelled sliders. The constructor copies the settings into its own fields, builds one
 * label and one slider per setting, then shows the dialog. Because the dialog is modal, the
 * constructor returns only after it is closed. Each slider move goes through stateChanged, which
 * updates the matching field and calls refresh to rewrite every label. The settings are copied
 * back into the parameter object only when Finished is pressed, so closing the window any other
 * way leaves the object unchanged.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class SearchDialog extends JDialog implements ActionListener, ChangeListener {


	/**
	 * Source of the starting values and target of the write-back in actionPerformed; it is not
	 * touched while the sliders move.
	 */
	private SearchParameters parms;

	//variables affected by scrollbar 1:
	private JLabel plyLabel = null;
	private JSlider plySlider = null;
	private int ply;

	//variables affected by scrollbar 2:
	private JLabel t1Label = null;
	private JSlider t1Slider = null;
	private int threshold1;

	//variables affected by scrollbar 3:
	private JLabel t2Label = null;
	private JSlider t2Slider = null;
	private int threshold2;

	//variables affected by scrollbar 4:
	private JLabel t3Label = null;
	private JSlider t3Slider = null;
	private int threshold3;

	//variables affected by scrollbar 5:
	private int expectedMoves;
	private JSlider exSlider = null;
	private JLabel exLabel = null;


	//variables affected by scrollbar 6:
	private JLabel d2Label = null;
	private JSlider d2Slider = null;
	private int divisor2;

	//variables affected by scrollbar 7:
	private JLabel d3Label = null;
	private JSlider d3Slider = null;
	private int divisor3;

	//variables affected by scrollbar 8:
	private JLabel t3tLabel = null;
	private JSlider t3tSlider = null;
	/**
	 * Kept in milliseconds although its slider works in whole seconds; byoYomiTime below is
	 * handled the same way.
	 */
	private long threshold3Time;

	//variables affected by scrollbar 9:
	private JLabel bytLabel = null;
	private JSlider bytSlider = null;
	private long byoYomiTime;


	public SearchDialog(JFrame parentFrame, SearchParameters parms) {
		super(parentFrame, "Set Search Parameters", true);
		this.setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		//restore state from parameter object

		this.ply = parms.getPly();
		this.threshold1 = parms.getThreshold1();
		this.threshold2 = parms.getThreshold2();
		this.threshold3 = parms.getThreshold3();
		this.expectedMoves = parms.getExpectedMoves();
		this.divisor2 = parms.getDivisor2();
		this.divisor3 = parms.getDivisor3();
		this.threshold3Time = parms.getThreshold3Time();
		this.byoYomiTime = parms.getByoYomiTime();


		this.parms = parms;
		// set up the GUI
		this.getContentPane().setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));

		//initialize the label and scrollbar for the first parameter:
		this.plyLabel = new JLabel("");
		// Each label and each slider sits in its own JPanel, whose default FlowLayout centres it
		// and gives it its preferred size inside the vertical BoxLayout.
		JPanel jp = new JPanel();
		jp.add(this.plyLabel);
		this.getContentPane().add(jp);
		// JSlider rejects an initial value outside its range with IllegalArgumentException, so the
		// stored ply must lie between 3 and 64; the same holds for every slider below with its own
		// range.
		this.plySlider = new JSlider(JSlider.HORIZONTAL, 3, 64, this.ply);
		this.plySlider.setPaintTicks(true);
		this.plySlider.setPaintLabels(true);
		this.plySlider.setMajorTickSpacing(10);
		this.plySlider.setMinorTickSpacing(1);
		this.plySlider.setSnapToTicks(true);
		this.plySlider.addChangeListener(this);
		jp = new JPanel();
		jp.add(this.plySlider);
		this.getContentPane().add(jp);

		//initialize the label and scrollbar for the second parameter:
		this.t1Label = new JLabel("");
		jp = new JPanel();
		jp.add(this.t1Label);
		this.getContentPane().add(jp);
		this.t1Slider = new JSlider(JSlider.HORIZONTAL, 0, 30, this.threshold1);
		this.t1Slider.setPaintTicks(true);
		this.t1Slider.setPaintLabels(true);
		this.t1Slider.setMajorTickSpacing(5);
		this.t1Slider.setMinorTickSpacing(1);
		this.t1Slider.setSnapToTicks(true);
		this.t1Slider.addChangeListener(this);
		jp = new JPanel();
		jp.add(this.t1Slider);
		this.getContentPane().add(jp);

		//initialize the label and scrollbar for the third parameter:
		this.t2Label = new JLabel("");
		jp = new JPanel();
		jp.add(this.t2Label);
		this.getContentPane().add(jp);
		// This range begins where the first threshold's range of 0 to 30 ends, and the third
		// threshold's range of 120 to 320 lies above both, so values chosen with the sliders
		// always keep threshold1 <= threshold2 < threshold3.
		this.t2Slider = new JSlider(JSlider.HORIZONTAL, 30, 50, this.threshold2);
		this.t2Slider.setPaintTicks(true);
		this.t2Slider.setPaintLabels(true);
		this.t2Slider.setMajorTickSpacing(10);
		this.t2Slider.setMinorTickSpacing(1);
		this.t2Slider.setSnapToTicks(true);
		this.t2Slider.addChangeListener(this);
		jp = new JPanel();
		jp.add(this.t2Slider);
		this.getContentPane().add(jp);

		//initialize the label and scrollbar for the fourth parameter:
		this.d2Label = new JLabel("");
		jp = new JPanel();
		jp.add(this.d2Label);
		this.getContentPane().add(jp);
		// The divisor ranges, 3 to 8 here and 2 to 8 for the third divisor, exclude zero, so a
		// divisor set through this dialog is never 0.
		this.d2Slider = new JSlider(JSlider.HORIZONTAL, 3, 8, this.divisor2);
		this.d2Slider.setPaintTicks(true);
		this.d2Slider.setPaintLabels(true);
		this.d2Slider.setMajorTickSpacing(3);
		this.d2Slider.setMinorTickSpacing(1);
		this.d2Slider.setSnapToTicks(true);
		this.d2Slider.addChangeListener(this);
		jp = new JPanel();
		jp.add(this.d2Slider);
		this.getContentPane().add(jp);

		//initialize the label and scrollbar for the fifth parameter:
		this.t3Label = new JLabel("");
		jp = new JPanel();
		jp.add(this.t3Label);
		this.getContentPane().add(jp);
		this.t3Slider = new JSlider(JSlider.HORIZONTAL, 120, 320, this.threshold3);
		this.t3Slider.setPaintTicks(true);
		this.t3Slider.setPaintLabels(true);
		this.t3Slider.setMajorTickSpacing(40);
		// With snapping and a minor spacing of 5 counted from the minimum of 120, a dragged knob
		// settles on 120, 125, 130 and so on; the expected-moves slider below behaves the same
		// way.
		this.t3Slider.setMinorTickSpacing(5);
		this.t3Slider.setSnapToTicks(true);
		this.t3Slider.addChangeListener(this);
		jp = new JPanel();
		jp.add(this.t3Slider);
		this.getContentPane().add(jp);

		//initialize the label and scrollbar for the sixth parameter:
		this.d3Label = new JLabel("");
		jp = new JPanel();
		jp.add(this.d3Label);
		this.getContentPane().add(jp);
		this.d3Slider = new JSlider(JSlider.HORIZONTAL, 2, 8, this.divisor3);
		this.d3Slider.setPaintTicks(true);
		this.d3Slider.setPaintLabels(true);
		this.d3Slider.setMajorTickSpacing(3);
		this.d3Slider.setMinorTickSpacing(1);
		this.d3Slider.setSnapToTicks(true);
		this.d3Slider.addChangeListener(this);
		jp = new JPanel();
		jp.add(this.d3Slider);
		this.getContentPane().add(jp);

		//initialize the label and scrollbar for the seventh parameter:
		this.exLabel = new JLabel("");
		jp = new JPanel();
		jp.add(this.exLabel);
		this.getContentPane().add(jp);
		this.exSlider = new JSlider(JSlider.HORIZONTAL, 120, 320, this.expectedMoves);
		this.exSlider.setPaintTicks(true);
		this.exSlider.setPaintLabels(true);
		this.exSlider.setMajorTickSpacing(40);
		this.exSlider.setMinorTickSpacing(5);
		this.exSlider.setSnapToTicks(true);
		this.exSlider.addChangeListener(this);
		jp = new JPanel();
		jp.add(this.exSlider);
		this.getContentPane().add(jp);

		//initialize the label and slider for the eighth parameter:
		this.t3tLabel = new JLabel("");
		jp = new JPanel();
		jp.add(this.t3tLabel);
		this.getContentPane().add(jp);
		// The slider counts whole seconds. The stored milliseconds are divided by 1000.0 and
		// truncated, so 12500 ms starts the knob at 12, and the stored value must be from 5000 to
		// 60999 ms to fall inside the range of 5 to 60.
		this.t3tSlider = new JSlider(JSlider.HORIZONTAL, 5, 60, (int)(this.threshold3Time/1000.0));
		this.t3tSlider.setPaintTicks(true);
		this.t3tSlider.setPaintLabels(true);
		this.t3tSlider.setMajorTickSpacing(10);
		this.t3tSlider.setMinorTickSpacing(1);
		this.t3tSlider.setSnapToTicks(true);
		this.t3tSlider.addChangeListener(this);
		jp = new JPanel();
		jp.add(this.t3tSlider);
		this.getContentPane().add(jp);

		//initialize the label and slider for the ninth parameter:
		this.bytLabel = new JLabel("");
		jp = new JPanel();
		jp.add(this.bytLabel);
		this.getContentPane().add(jp);
		this.bytSlider = new JSlider(JSlider.HORIZONTAL, 5, 60, (int)(this.byoYomiTime/1000.0));
		this.bytSlider.setPaintTicks(true);
		this.bytSlider.setPaintLabels(true);
		this.bytSlider.setMajorTickSpacing(10);
		this.bytSlider.setMinorTickSpacing(1);
		this.bytSlider.setSnapToTicks(true);
		this.bytSlider.addChangeListener(this);
		jp = new JPanel();
		jp.add(this.bytSlider);
		this.getContentPane().add(jp);

		//now add a button to allow the user to finish:
		jp = new JPanel();
		JButton button = new JButton("Finished");
		button.addActionListener(this);
		jp.add(button);
		this.getContentPane().add(jp);
		// The labels were created empty, so refresh fills in their text before pack sizes the
		// dialog around them.
		this.refresh();
		this.pack();
		// Blocks here until the modal dialog is closed.
		this.setVisible(true);
		}

	/**
	 * Writes all nine fields back to the parameter object, the only place it is changed, then
	 * closes the dialog.
	 */
	public void actionPerformed(ActionEvent click) {

		//save the state in the parameter object

		this.parms.setPly(this.ply);
		this.parms.setThreshold1(this.threshold1);
		this.parms.setThreshold2(this.threshold2);
		this.parms.setThreshold3(this.threshold3);
		this.parms.setThreshold3Time(this.threshold3Time);
		this.parms.setByoYomiTime(this.byoYomiTime);

		this.parms.setExpectedMoves(this.expectedMoves);
		this.parms.setDivisor2(this.divisor2);
		this.parms.setDivisor3(this.divisor3);
		this.dispose();
		}

	public void stateChanged(ChangeEvent c) {
		// Only the nine sliders register this listener, so the source can be cast and matched by
		// identity.
		JSlider mySlider = (JSlider)c.getSource();
		// The two time sliders give seconds, which are stored as milliseconds: a knob at 15 sets
		// 15000. The int product is at most 60000 and widens to long.
		if (mySlider == this.plySlider)
				this.ply = this.plySlider.getValue();
		else if (mySlider == this.t1Slider)
				this.threshold1 = this.t1Slider.getValue();
		else if (mySlider == this.t2Slider)
				this.threshold2 = this.t2Slider.getValue();
		else if (mySlider == this.t3Slider)
				this.threshold3 = this.t3Slider.getValue();
		else if (mySlider == this.d2Slider)
				this.divisor2 = this.d2Slider.getValue();
		else if (mySlider == this.d3Slider)
				this.divisor3 = this.d3Slider.getValue();
		else if (mySlider == this.exSlider)
				this.expectedMoves = this.exSlider.getValue();
		else if (mySlider == this.t3tSlider)
				this.threshold3Time = this.t3tSlider.getValue()*1000;
		else if (mySlider == this.bytSlider)
				this.byoYomiTime = this.bytSlider.getValue()*1000;
		// Every change rewrites all nine labels, not just the one that moved.
		this.refresh();
		}

	/**
	 * The time labels show the stored milliseconds, not the slider's seconds, for example 15000
	 * milliseconds for a knob at 15.
	 */
	private void refresh() {
		this.plyLabel.setText("Maximum search depth: " + this.ply);
		this.t1Label.setText("First threshold: " + this.threshold1);
		this.t2Label.setText("Second threshold: " + this.threshold2);
		this.d2Label.setText("Divide the basic time allowance by: " + this.divisor2 + " " +
			"until the second threshold");
		this.t3Label.setText("Third threshold: " + this.threshold3);
		this.d3Label.setText("Divide the basic time allowance by: " + this.divisor3 + " " +
			"until the third threshold");
		this.exLabel.setText("Expected moves: " + this.expectedMoves);
		this.t3tLabel.setText("Time allowance after threshold3: " + this.threshold3Time + " " +
			"milliseconds");
		this.bytLabel.setText("Time allowance in byo yomi: " + this.byoYomiTime + " " +
			"milliseconds");
		}
	}

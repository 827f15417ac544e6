/*
 * Modal Swing dialog that lets a user edit the black and white time allowances held in a
 * TimeParameters object and toggle its two flags. The constructor splits each millisecond
 * allowance into hours and minutes, builds a label plus an hours slider and a minutes slider for
 * each side, then shows itself and blocks. Each slider move recomputes both allowances and
 * relabels them through updateTimes. Checkbox changes go straight into the parameters, but the
 * allowances are written back only when Finished is pressed.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class TimeDialog extends JDialog
                        implements ActionListener, ChangeListener, ItemListener {
    /**
     * Current allowances in milliseconds, rebuilt from the hour and minute fields on every slider
     * change; these are the values Finished writes back.
     */
    private long blackAllowance;
    private long whiteAllowance;
    private JSlider blackMinutesSlider=null;
    private JSlider blackHoursSlider=null;
    private JSlider whiteMinutesSlider=null;
    private JSlider whiteHoursSlider=null;
    /**
     * Hour and minute parts behind the sliders; stateChanged updates only the part whose slider
     * moved, so the other parts keep their last values.
     */
    private int blackHours;
    private int blackMinutes;
    private int whiteHours;
    private int whiteMinutes;
    private TimeParameters parms;
    private JLabel blackTime=null;
    private JLabel whiteTime=null;
    private JCheckBox suddenDeath;
    private JCheckBox resetTime;
    public TimeDialog(JFrame owner,TimeParameters parms) {
        // true makes the dialog modal, so the setVisible(true) call at the end blocks this
        // constructor until the dialog is disposed.
        super(owner,"Set Time Parameters",true);
        // Closing the window disposes the dialog without reaching actionPerformed, so slider
        // changes are not copied into parms in that case, while checkbox changes already were.
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
         blackAllowance=parms.getBlack();
         whiteAllowance=parms.getWhite();
         this.parms=parms;
         // allowances are in milliseconds; split into hours and minutes
         blackMinutes=(int)(blackAllowance/1000L)/60;
         // Seconds are dropped here: 5,430,000 ms is 90 whole minutes, which becomes 1 hour and 30
         // minutes.
         blackHours=blackMinutes/60;
         blackMinutes=blackMinutes%60;
         whiteMinutes=(int)(whiteAllowance/1000L)/60;
         whiteHours=whiteMinutes/60;
         whiteMinutes=whiteMinutes%60;
         getContentPane().setLayout(new BoxLayout(getContentPane(),BoxLayout.Y_AXIS));
         blackTime=new JLabel("Black time allowance is 00:00");
         JPanel stringPanel=new JPanel();
         stringPanel.add(blackTime);
         getContentPane().add(stringPanel);
         // Minutes range from 0 to 59 and snap to the one-minute ticks, so getValue stays a whole
         // minute in that range.
         blackMinutesSlider=new JSlider(JSlider.VERTICAL,0,59,blackMinutes);
         blackMinutesSlider.setPaintTicks(true);
         blackMinutesSlider.setPaintLabels(true);
         blackMinutesSlider.setMajorTickSpacing(10);
         blackMinutesSlider.setMinorTickSpacing(1);
         blackMinutesSlider.setSnapToTicks(true);
         blackMinutesSlider.addChangeListener(this);
         // Hours range from 0 to 23, so an allowance set through the sliders is at most 23:59.
         blackHoursSlider=new JSlider(JSlider.VERTICAL,0,23,blackHours);
         blackHoursSlider.setPaintTicks(true);
         blackHoursSlider.setPaintLabels(true);
         blackHoursSlider.setMajorTickSpacing(5);
         blackHoursSlider.setMinorTickSpacing(1);
         blackHoursSlider.addChangeListener(this);
         JPanel sliderPanel=new JPanel();
         sliderPanel.add(blackHoursSlider);
         sliderPanel.add(blackMinutesSlider);
         getContentPane().add(sliderPanel);
         whiteTime=new JLabel("White time allowance is 00:00");
         JPanel whiteStringPanel=new JPanel();
         whiteStringPanel.add(whiteTime);
         getContentPane().add(whiteStringPanel);
         whiteMinutesSlider=new JSlider(JSlider.VERTICAL,0,59,whiteMinutes);
         whiteMinutesSlider.setPaintTicks(true);
         whiteMinutesSlider.setPaintLabels(true);
         whiteMinutesSlider.setMajorTickSpacing(10);
         whiteMinutesSlider.setMinorTickSpacing(1);
         whiteMinutesSlider.setSnapToTicks(true);
         whiteMinutesSlider.addChangeListener(this);
         getContentPane().add(whiteMinutesSlider);
         whiteHoursSlider=new JSlider(JSlider.VERTICAL,0,23,whiteHours);
         whiteHoursSlider.setPaintTicks(true);
         whiteHoursSlider.setPaintLabels(true);
         whiteHoursSlider.setMajorTickSpacing(5);
         whiteHoursSlider.setMinorTickSpacing(1);
         whiteHoursSlider.addChangeListener(this);
         getContentPane().add(whiteHoursSlider);
         JPanel whiteSliderPanel=new JPanel();
         // A Swing component has only one parent, so adding the sliders to this panel moves them
         // out of the content pane where they were just added.
         whiteSliderPanel.add(whiteHoursSlider);
         whiteSliderPanel.add(whiteMinutesSlider);
         getContentPane().add(whiteSliderPanel);
         suddenDeath=new JCheckBox("Sudden Death?",this.parms.getSuddenDeath());
         getContentPane().add(suddenDeath);
         suddenDeath.addItemListener(this);
         resetTime=new JCheckBox("Reset time if less than one minute used?",
                                   this.parms.getResetTime());
         getContentPane().add(resetTime);
         resetTime.addItemListener(this);
         JPanel buttonPanel=new JPanel();
         JButton done=new JButton("Finished");
         done.addActionListener(this);
         buttonPanel.add(done);
         getContentPane().add(buttonPanel);
         // Sets both labels from the loaded allowances before pack(), so the dialog is sized for
         // the real text rather than the 00:00 placeholders.
         updateTimes();
         pack();
         setVisible(true);
    }
    /**
     * Only the Finished button registers this listener; it copies both millisecond allowances into
     * parms and closes the dialog.
     */
    public void actionPerformed(ActionEvent e) {
        parms.setBlack(blackAllowance);
        parms.setWhite(whiteAllowance);
        dispose();
    }
    public void stateChanged(ChangeEvent e) {
        // Only the four sliders register this listener, so the cast always holds.
        JSlider slider=(JSlider)e.getSource();
        if (slider==whiteHoursSlider) whiteHours=whiteHoursSlider.getValue();
        else if (slider==blackHoursSlider) blackHours=blackHoursSlider.getValue();
        else if (slider==whiteMinutesSlider) whiteMinutes=whiteMinutesSlider.getValue();
        else if (slider==blackMinutesSlider) blackMinutes=blackMinutesSlider.getValue();
        // Minutes times 60,000 gives milliseconds: 1 hour 30 minutes is (60*1+30)*60000 =
        // 5,400,000. The int product peaks at (60*23+59)*60000 = 86,340,000, within int range,
        // before widening to long.
        blackAllowance=(60*blackHours+blackMinutes)*60000;
        whiteAllowance=(60*whiteHours+whiteMinutes)*60000;
        updateTimes();
    }

    public void itemStateChanged(ItemEvent e) {
        // Only the two checkboxes register this listener; each change is written to parms at once,
        // independent of the Finished button.
        JCheckBox cb=(JCheckBox)(e.getItemSelectable());
        if (cb==suddenDeath) parms.setSuddenDeath(suddenDeath.isSelected());
        else if (cb==resetTime) parms.setResetTime(resetTime.isSelected());
    }

    /**
     * Formats each allowance as HH:MM through TimeValue.formatHM and refreshes both labels; called
     * after every slider change and once during construction.
     */
    public void updateTimes() {
        TimeValue time=new TimeValue(blackAllowance);
        blackTime.setText("Black time allowance is "+time.formatHM());
        time=new TimeValue(whiteAllowance);
        whiteTime.setText("White time allowance is "+time.formatHM());
    }
}

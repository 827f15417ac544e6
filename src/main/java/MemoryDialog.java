/*
 * Shows a modal dialog with two sliders that set a MemoryParameters pair, a base exponent mb from
 * 1 to 15 and a replication factor mr from 1 to 7, and keeps a label showing the resulting size.
 * Slider changes update only the local copies and the label. The values are written back to the
 * shared parameters object only when Finished is pressed, so closing the window another way leaves
 * that object unchanged.
 */
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class MemoryDialog extends JDialog implements ChangeListener, ActionListener
{
    
    private int mb, mr;
    private JSlider mbSlider = null;
    private JLabel mbText;
    private JLabel mrText;
    private JSlider mrSlider = null;
    private JLabel memSize;
    private MemoryParameters parms;
    
    public MemoryDialog(JFrame parent, MemoryParameters parameters
){
        super(parent, "Set Memory Size", true);
        
        mb = parameters.getMb();
        mr = parameters.getMr();
        parms = parameters;
        
        getContentPane().setLayout(new BoxLayout(getContentPane(), 
            BoxLayout.Y_AXIS));
        
        // Size is 1.5 * 2^(mb-1) * mr MB; e.g. mb=3 and mr=2 give 1.5*4*2 = 12.0 MB, and the
        // maximum mb=15, mr=7 gives 172032.0 MB.
        memSize = new JLabel("memory size is " + 1.5F*((int)Math.pow(2.0,
            (double)mb - 1))*mr + " " + "MB");
        getContentPane().add(memSize);
        
        getContentPane().add(new JLabel(" "));

        mbText = new JLabel("Basic memory size (logarithmic)");
        getContentPane().add(mbText);
        mbSlider = new JSlider(JSlider.HORIZONTAL, 1, 15, mb);
        mbSlider.setPaintTicks(true);
        mbSlider.setPaintLabels(true);
        mbSlider.setMajorTickSpacing(5);
        mbSlider.setMinorTickSpacing(1);
        mbSlider.setSnapToTicks(true);
        mbSlider.addChangeListener(this);
        getContentPane().add(mbSlider);
        
        mrText = new JLabel("Memory replication factor");
        getContentPane().add(mrText);
        mrSlider = new JSlider(JSlider.HORIZONTAL, 1, 7, mr);
        mrSlider.setPaintTicks(true);
        mrSlider.setPaintLabels(true);
        mrSlider.setMajorTickSpacing(5);
        mrSlider.setMinorTickSpacing(1);
        mrSlider.setSnapToTicks(true);
        mrSlider.addChangeListener(this);
        getContentPane().add(mrSlider);
        
        JButton okButton = new JButton("Finished");
        okButton.addActionListener(this);
        getContentPane().add(okButton);
        
        pack();
        setVisible(true);
    }
    
    public void actionPerformed(ActionEvent ae) {
        parms.setMb(mb);
        parms.setMr(mr);
        dispose();
    }
    
    public void stateChanged(ChangeEvent ce) {
        // Both sliders share this listener, so every change rereads both values instead of working
        // out which slider moved.
        mb = mbSlider.getValue();
        mr = mrSlider.getValue();
        memSize.setText("memory size is " + 1.5F*((int)Math.pow(2.0,
            (double)mb - 1))*mr + " " + "MB");
    }
}

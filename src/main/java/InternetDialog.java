/*
 * Shows a modal dialog for network game settings: an optional server address and port row, a
 * read-only summary of the game terms, and an OK/CANCEL (or ACCEPT/REJECT) row, and the
 * constructor blocks until the dialog is closed. The address argument chooses the layout:
 * "<server>" hides the server row and relabels the buttons, "<alternate>" keeps only the port
 * field and hides the summary, and any other value shows everything. Field actions tidy the port
 * and address text, and the buttons set result and dispose. The caller then reads getResult,
 * getAddress and getPort.
 */
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JTextField;

public class InternetDialog extends JDialog implements ActionListener
{
    
    private Container contentPane;
    
    private  JPanel serverPanel, detailsPanel, buttonPanel;
    private JButton okButton, cancelButton;
    private JTextField addressLabel, portLabel, addressText, portText;
    private String address, lighting;
    private JTextField lightingText, handicapText, suddenText, resetText, humanText;
    private TimeValue blackTime, whiteTime;
    private JTextField blackText, whiteText;
    /**
     * result is 1 after OK or ACCEPT and 0 otherwise, including when the window is closed, because
     * only the OK branch sets it to 1.
     */
    private int port, result;
    
    public InternetDialog(JFrame parent, String address0, int port0,
            String handicap, String setup, boolean sudden, boolean reset,
            boolean human, boolean lighting0,
            String black, String white
    ){
        // The true flag makes the dialog modal, so setVisible(true) at the end of this constructor
        // does not return until dispose is called.
        super(parent, "Connection Settings", true);
        setDefaultCloseOperation(DISPOSE_ON_CLOSE);
        contentPane = getContentPane();
        contentPane.setLayout(new BoxLayout(getContentPane(), BoxLayout.Y_AXIS));
        
        detailsPanel = new JPanel();
        detailsPanel.setLayout(new BoxLayout(detailsPanel, BoxLayout.Y_AXIS));
        buttonPanel = new JPanel();
        buttonPanel.setLayout(new BoxLayout(buttonPanel, BoxLayout.X_AXIS));
        serverPanel = new JPanel();
        serverPanel.setLayout(new BoxLayout(serverPanel, BoxLayout.X_AXIS));
        
        address = address0;
        port = port0;
        result = 0;
        
        // The server row is built unless address is "<server>", and the address field inside it is
        // also skipped for "<alternate>", so addressText stays null in both of those modes.
        if(!address.equals("<server>")){
            if(!address.equals("<alternate>")){
                addressLabel = new JTextField("Server address: ");
                addressLabel.setEditable(false);
                serverPanel.add(addressLabel);
                addressText = new JTextField(address);
                addressText.addActionListener(this);
                serverPanel.add(addressText);
            }
            portLabel = new JTextField("Server's port: ");
            portLabel.setEditable(false);
            serverPanel.add(portLabel);
            portText = new JTextField(new Integer(port).toString());
            portText.addActionListener(this);
            serverPanel.add(portText);
        }
        
        // The game summary appears for every address except "<alternate>"; each boolean picks one
        // of two fixed sentences, e.g. sudden=false gives "Overtime is used".
        if(!address.equals("<alternate>")){
            if(lighting0){
                lighting = "Legal moves may be shown";
            } else {
                lighting = "Legal moves may not be shown";
            }
            lightingText = new JTextField(lighting);
            lightingText.setEditable(false);
            detailsPanel.add(lightingText);
            handicapText = new JTextField("Handicap is " + handicap +
                ", using setup file" + " " + setup);
            handicapText.setEditable(false);
            detailsPanel.add(handicapText);
            if(sudden){
                suddenText = new JTextField("Sudden Death is in force");
            } else {
                suddenText = new JTextField("Overtime is used");
            }
            suddenText.setEditable(false);
            detailsPanel.add(suddenText);
            if(reset){
                resetText = new JTextField("Times are reset for quick moves");
            } else {
                resetText = new JTextField("Times are not reset for quick moves");
            }
            resetText.setEditable(false);
            detailsPanel.add(resetText);
            if(human){
                humanText = new JTextField("I am Black");
            } else {
                humanText = new JTextField("I am White");
            }
            humanText.setEditable(false);
            detailsPanel.add(humanText);
            
            // black and white arrive as decimal strings of a long; Long.parseLong throws
            // NumberFormatException on anything else, and that exception leaves the constructor
            // before the dialog is shown.
            blackTime = new TimeValue(Long.parseLong(black));
            blackText = new JTextField("Black's time allowance is " + blackTime.formatHMS());
            blackText.setEditable(false);
            detailsPanel.add(blackText);
            whiteTime = new TimeValue(Long.parseLong(white));
            whiteText = new JTextField("White's time allowance is " + whiteTime.formatHMS());
            whiteText.setEditable(false);
            detailsPanel.add(whiteText);
        }
        
        okButton = new JButton("OK");
        okButton.addActionListener(this);
        buttonPanel.add(okButton);

        cancelButton = new JButton("CANCEL");
        cancelButton.addActionListener(this);
        buttonPanel.add(cancelButton);

        // Only the labels change in "<server>" mode, and actionPerformed still matches the buttons
        // by object, so ACCEPT yields result 1 and REJECT yields 0.
        if(address.equals("<server>")){
            okButton.setText("ACCEPT");
            cancelButton.setText("REJECT");
        }

        contentPane.add(serverPanel);
        contentPane.add(detailsPanel);
        contentPane.add(buttonPanel);

        // pack sizes the window to the three panels before it is shown, and setVisible blocks here
        // because the dialog is modal.
        pack();
        setVisible(true);
    }
    
    /**
     * Dispatches on the event source by identity; the two text-field branches run when Enter is
     * pressed in that field.
     */
    public void actionPerformed(ActionEvent ae){
        String temp;
        int itemp;
        
              Object source = ae.getSource();
                  // Any text that is not an integer in 0..65535 is replaced by 9959, e.g. "70000"
                  // and "abc" both become "9959"; in-range text is left as typed.
                  if(source==portText){
                      temp = portText.getText();
                      try {
                          itemp = new Integer(temp).intValue();
                          if(itemp>65535){
                              portText.setText("9959");
                            }
                          if(itemp<0){
                              portText.setText("9959");
                            }
                        } catch(NumberFormatException nfe){
                          portText.setText("9959");
                        }
                    } else if (source==addressText){
                      temp = addressText.getText();
                      // A bracketed address loses its first and last characters, e.g. "[::1]"
                      // becomes "::1"; the length check keeps an empty field from reaching
                      // charAt(0).
                      if(temp.length()>0 && temp.charAt(0)=='['){
                          addressText.setText(temp.substring(1,temp.length()-1));
                        }
                    } else if (source==okButton){
                      result = 1;
                      dispose();
                    } else if (source==cancelButton){
                      result = 0;
                      dispose();
                    }            
    }
    
    /**
     * Returns the field text as it is now, not a value captured when OK was pressed.
     */
    public String getAddress(){
        return addressText.getText();
    }

    /**
     * Parses the current field text with Integer, so it throws NumberFormatException if that text
     * is not a number.
     */
    public int getPort(){
        return new Integer(portText.getText()).intValue();
    }
    
    public int getResult(){
        return result;
    }
}

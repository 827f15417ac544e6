/*
 * Shows a modal dialog listing every line of a text file and turns the line the user selects into
 * a restart number, an address and a port. The constructor reads the whole file into a vector,
 * builds a single-selection list from it and packs the dialog, but does not show it. The caller
 * makes it visible and, because it is modal, can read getNumber, getAddress, getPort and getLine
 * after it closes. Each selection reparses the chosen line through valueChanged, and the OK button
 * closes the dialog only once a nonzero number has been parsed.
 */
import java.awt.Container;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileReader;
import java.io.IOException;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

public class RestartIndex extends JDialog implements ActionListener, ListSelectionListener {


	private Container contentPane;
	/**
	 * Stays 0 until a line is selected; actionPerformed takes 0 to mean no choice has been made
	 * yet.
	 */
	private int restartNumber = 0;
	private JList list = null;
	private JScrollPane listScrollPane = null;
	private Vector lineList = null;
	private File catalogFile = null;
	/**
	 * Holds each line while the file is read, then holds the currently selected line.
	 */
	private String line = null;
	private BufferedReader lineReader = null;
	private JButton button1 = null;
	private String address = null;
	private int port = 0;


	public RestartIndex(JFrame parentFrame, File catalogFile) {
		super(parentFrame, "Select game to restart", true);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);

		// set up the GUI
		this.contentPane = this.getContentPane();
		this.contentPane.setLayout(new BoxLayout(this.getContentPane(), BoxLayout.Y_AXIS));

		// load the restart index file line by line into a vector
		this.lineList = new Vector(5, 5);
		this.catalogFile = catalogFile;
		try {
			// If the file is missing or a read fails, an error box is shown and the dialog is
			// still built from the lines read so far, which may be none.
			this.lineReader = new BufferedReader(new FileReader(this.catalogFile));
			this.line = this.lineReader.readLine();
			while (this.line != null) {
				this.lineList.add(this.line);
				this.line = this.lineReader.readLine();
				}
			}
		catch (FileNotFoundException fnf) {
			JOptionPane.showMessageDialog(null, "Unable to find file " + this.catalogFile.getAbsolutePath(), "File not found", JOptionPane.ERROR_MESSAGE);
			}
		catch (IOException ie) {
			JOptionPane.showMessageDialog(null, "Unable to read file " + this.catalogFile.getAbsolutePath(), "I/O Exception", JOptionPane.ERROR_MESSAGE);
			}
		finally {
			// Closes the reader on every path; a failure while closing is ignored.
			try {
				if (this.lineReader != null)
					this.lineReader.close();
				}
			catch (IOException ie) {}
			}

		// now display that vector in a JList
		this.list = new JList(this.lineList);
		this.list.setVisibleRowCount(10);
		this.list.setMaximumSize(new Dimension(200, this.list.getHeight()));
		this.list.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		this.list.addListSelectionListener(this);
		this.listScrollPane = new JScrollPane(this.list);
		this.contentPane.add(this.listScrollPane);

		// add an OK button to close the window
		this.button1 = new JButton("OK");
		this.button1.addActionListener(this);
		this.contentPane.add(this.button1);
		this.pack();

		}

	public void actionPerformed(ActionEvent e) {
		// OK does nothing until a selection has set a nonzero number, so a line whose first token
		// is 0 cannot close the dialog.
		if (this.restartNumber != 0)
			this.dispose();
		}

	public void valueChanged(ListSelectionEvent e) {
		this.line = null;
		this.line = (String)this.list.getSelectedValue();
		// Tokens are split on whitespace, and the line must hold at least three, with the first
		// and third being integers: for example "3 localhost 9000" gives number 3, address
		// "localhost" and port 9000.
		StringTokenizer tok = new StringTokenizer(this.line);
		// first token is the restart number
		this.restartNumber = Integer.parseInt(tok.nextToken());
		// second token is the address
		this.address = tok.nextToken();
		// third token is port number
		this.port = Integer.parseInt(tok.nextToken());
		}

	public int getNumber() {
		return this.restartNumber;
		}

	public int getPort() {
		return this.port;
		}

	public String getAddress() {
		return this.address;
		}

	public String getLine() {
		return this.line;
		}

	}

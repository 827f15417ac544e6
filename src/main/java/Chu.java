public class Chu
{
// Chu Shogi

private static final String SOURCE_NAME = "Chu.nrx";

private static final boolean TRUE_VALUE = true;

/**
 * Entry point: the main frame is packed to its preferred size before it is shown.
 */
public static void main(String args[])
{
MainFrame frame;

 frame = new MainFrame();

 frame.pack();
 frame.setVisible(true);
}

private Chu()
{
}

} // Chu

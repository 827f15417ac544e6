/**
 * Program entry point: builds the main window, packs it, then shows it.
 */
public class Chu
{
// Chu Shogi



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

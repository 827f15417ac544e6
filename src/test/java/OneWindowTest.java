import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;

/** A test of one MainFrame, started as Chu.main starts it and closed after each test. */
abstract class OneWindowTest {
  MainFrame f;

  @BeforeEach
  void start() throws Exception {
    f = Ui.start();
  }

  @AfterEach
  void close() throws Exception {
    Ui.close(f);
  }
}

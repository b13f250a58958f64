package start;

import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.annotation.GraphicsMode;

/** The program's start: from the launcher to the main page, whose feed shows the API's articles. */
@RunWith(StartProgram.Runner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgramTest {
    @Test
    public void mainPageShowsTheFeedFromTheApi() throws Exception {
        // The rows are joined into one string, so a title passes in any row, and the string
        // doubles as the failure message.
        String rows = String.join("\n", StartProgram.feedItems(StartProgram.openScreens()));
        for (String title : new String[] {"City council opens the new river park",
                "Rain expected across the region this weekend", "Home side wins the cup final on penalties"}) {
            assertTrue(title + " not in the feed:\n" + rows, rows.contains(title));
        }
    }
}

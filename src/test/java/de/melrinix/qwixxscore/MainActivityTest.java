/*
 * Robolectric tests that launch the app's launcher activity and drive it through cell clicks,
 * toolbar menu actions and the back control. They then check cell labels, background colours, the
 * score totals and the move history string stored in the activity's preferences. Every test gets a
 * fresh activity from start(), and the helpers look cells up by resource id names built from a row
 * character and a column character.
 */
package de.melrinix.qwixxscore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.widget.TextView;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Kept as a field so the reopening test can take the activity through pause, stop and destroy
     * before launching again.
     */
    private ActivityController<? extends MainActivity> controller;
    private MainActivity activity;

    /** Starts the manifest's launcher activity, as the launcher does. */
    @Before
    public void start() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher class is resolved from the package manager's launch intent, and asSubclass
        // makes the setup fail if that launcher is not a MainActivity.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends MainActivity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(MainActivity.class);
        controller = Robolectric.buildActivity(launcher, launch).setup();
        activity = controller.get();
        // Idling the main looper runs any work the activity posted during setup, before a test
        // asserts anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private TextView view(String name) {
        return activity.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
    }

    private void tap(String... names) {
        for (String name : names) {
            // performClick returns true only when a click listener ran, so refused moves still
            // pass here and are caught by the history checks instead.
            assertTrue(view(name).performClick());
        }
    }

    private void back() {
        ArrayList<View> found = new ArrayList<>();
        // The back control is found by its visible text, and the first match is clicked, so
        // another view with that text could change which one is pressed.
        activity.getWindow().getDecorView().findViewsWithText(found, "Zurück", View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).performClick());
    }

    private void choose(int item) {
        assertTrue(activity.toolbar.getMenu().performIdentifierAction(item, 0));
    }

    private String text(String name) {
        return view(name).getText().toString();
    }

    private String history() {
        // Returns null if nothing has been saved yet; after a new game or a full undo it returns
        // an empty string.
        return activity.getPreferences(Context.MODE_PRIVATE).getString("de.melrinix.qwixxscore.spielverlauf", null);
    }

    private void assertColour(String colour, String... names) {
        for (String name : names) {
            // The cell name is the assertion message, and any background that is not a
            // ColorDrawable fails the cast.
            assertEquals(name, Color.parseColor(colour), ((ColorDrawable) view(name).getBackground()).getColor());
        }
    }

    @Test
    public void launcherOpensTheSheetWithToolbarMenuNumbersAndTotals() {
        assertEquals(activity.getString(R.string.app_name), activity.toolbar.getTitle().toString());
        Menu menu = activity.toolbar.getMenu();
        assertEquals(3, menu.size());
        assertEquals("Variante A", menu.findItem(R.id.varianteA).getTitle().toString());
        assertEquals("Variante B", menu.findItem(R.id.varianteB).getTitle().toString());
        assertEquals("Normal", menu.findItem(R.id.normal).getTitle().toString());
        // Index 10 uses column "a", so rows 0 and 1 show 12 there and rows 2 and 3 show 2.
        for (int c = 0; c < 11; c++) {
            String column = c == 10 ? "a" : Integer.toString(c);
            assertEquals(Integer.toString(2 + c), text("button0" + column));
            assertEquals(Integer.toString(2 + c), text("button1" + column));
            assertEquals(Integer.toString(12 - c), text("button2" + column));
            assertEquals(Integer.toString(12 - c), text("button3" + column));
        }
        assertColour("#f54141", "button00", "button0x");
        for (String total : new String[] {"points0", "points1", "points2", "points3", "points4", "sum"}) {
            assertEquals(total, "0", text(total));
        }
    }

    @Test
    public void markingGreysTheCellAndClosesTheOpenCellsLeftOfIt() {
        tap("button02");
        assertEquals("02;", history());
        assertColour("#6e6e6e", "button02");
        assertColour("#f87171", "button00", "button01");
        assertColour("#f54141", "button03");

        // A lightened cell to the left and the already marked cell both add nothing to the
        // history.
        tap("button00", "button02");
        assertEquals("02;", history());

        // Three marks in the row score 1+2+3 = 6.
        tap("button05", "button09");
        assertEquals("02;05;09;", history());
        assertEquals("6", text("points0"));
        assertEquals("6", text("sum"));
    }

    @Test
    public void closingARowLightensItsOpenCellsAndRefusesFurtherMarksAndCloses() {
        // Closing row 1 after one mark is recorded as "1x;" and lightens the remaining open cells.
        tap("button13", "button1x");
        assertEquals("13;1x;", history());
        assertColour("#6e6e6e", "button13");
        assertColour("#f9f48d", "button15", "button1a", "button1x");

        tap("button15", "button1x");
        assertEquals("13;1x;", history());
        assertEquals("1", text("points1"));
    }

    @Test
    public void eachMissCostsFiveUntilAllFourSlotsAreUsed() {
        // Any miss slot fills the leftmost free one, so tapping x3 greys x1. Each miss shows as a
        // positive 5 in points4 but is subtracted in the sum.
        tap("buttonx3");
        assertEquals("xx;", history());
        assertColour("#6e6e6e", "buttonx1");
        assertColour("#dcdcdc", "buttonx2", "buttonx3");
        assertEquals("5", text("points4"));
        assertEquals("-5", text("sum"));

        // The fourth miss fills x4; the last tap adds nothing because all four slots are used, so
        // the sum is 4 × -5 = -20.
        tap("buttonx1", "buttonx2", "buttonx4", "buttonx1");
        assertEquals("xx;xx;xx;xx;", history());
        assertColour("#6e6e6e", "buttonx1", "buttonx2", "buttonx3", "buttonx4");
        assertEquals("-20", text("sum"));
    }

    @Test
    public void backUndoesTheLastMoveAndLeavesAnEmptyHistoryEmpty() {
        tap("button20", "button21");
        back();
        assertEquals("20;", history());
        assertEquals("1", text("points2"));
        assertColour("#3bdb3e", "button21");

        // The third back runs on an empty history and leaves it empty.
        back();
        back();
        assertEquals("", history());
        assertEquals("0", text("sum"));
    }

    @Test
    public void eachMenuItemStartsANewGameInItsVariantAndKeepsIt() {
        tap("button00");
        // Choosing a variant clears the history, then recolours and renumbers the cells.
        choose(R.id.varianteA);
        assertEquals("", history());
        assertColour("#f5ec41", "button00");
        assertColour("#4144f5", "button03");
        assertEquals("2", text("button00"));

        tap("button00");
        choose(R.id.varianteB);
        assertEquals("", history());
        assertColour("#f54141", "button00");
        assertEquals("10", text("button00"));
        assertEquals("4", text("button3a"));

        tap("button01");
        assertEquals("6", text("button01"));

        choose(R.id.normal);
        assertEquals("", history());
        assertEquals("3", text("button01"));
    }

    @Test
    public void reopeningTheAppBringsBackTheGame() throws Exception {
        choose(R.id.varianteB);
        tap("button03", "buttonx1");
        // The old instance is fully torn down, so the restored game must come from the saved
        // preferences.
        controller.pause().stop().destroy();

        MainActivity closed = activity;
        start();
        assertNotSame(closed, activity);
        assertEquals("03;xx;", history());
        assertEquals("10", text("button00"));
        assertColour("#6e6e6e", "button03", "buttonx1");
        assertEquals("1", text("points0"));
        // One mark scores 1 and one miss costs 5, giving -4.
        assertEquals("-4", text("sum"));
    }

    @Test
    public void columnTenTakesAMarkOnlyAfterFiveMarksAndCountsTwice() {
        // The tap on column a is refused while the row has only four marks.
        tap("button30", "button31", "button32", "button33", "button3a");
        assertEquals("30;31;32;33;", history());

        tap("button34", "button3a");
        assertEquals("30;31;32;33;34;3a;", history());
        // Six marks counted as seven give 1+2+…+7 = 28.
        assertEquals("28", text("points3"));
        assertEquals("28", text("sum"));
    }
}

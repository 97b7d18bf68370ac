/*
 * Robolectric tests that walk the app's screens and check what each shows. The main grid of signs
 * starts SecondActivity, the theme menu, and each theme button there starts a detail, position,
 * month or advice screen. The tests check the flags on each started Intent and the text the next
 * screen displays. The points balance lives in the single shared AppConnect stub instance, so
 * noPoints() must zero it before every test. Tests then credit exactly what they need and read the
 * app's copy through the static Utils.jifen.
 */
package com.calviza.yuncheng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.calviza.utils.Utils;
import com.datouniao.AdPublisher.AppConnect;
import com.datouniao.AdPublisher.GetAmountNotifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppTest {
	AppConnect points;

	@Before
	public void noPoints() {
		// getInstance always returns the same object, so a balance left by an earlier test would
		// still be there unless it is drained here.
		points = AppConnect.getInstance(RuntimeEnvironment.getApplication());
		// Crediting the negative of the current balance leaves exactly 0, e.g. 20 plus -20. This
		// depends on balance() getting its answer before it returns.
		points.credit(-balance());
	}

	float balance() {
		// The one-element array lets the anonymous callback hand back a value, since it can only
		// capture effectively final locals. The result is 0 if the failure callback runs instead,
		// or if the answer were to arrive after GetAmount returns; the stub always answers at
		// once.
		final float[] amount = new float[1];
		points.GetAmount(new GetAmountNotifier() {
			public void GetAmountResponse(String currency, float value) {
				amount[0] = value;
			}

			public void GetAmountResponseFailed(String error) {
			}
		});
		return amount[0];
	}

	/** Taps the sign at position on the main screen, then the theme button on its menu. */
	Intent open(int position, int themeButton) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.gridview);
		// Position is the zero-based grid index and is also passed as the item id; no view is
		// passed. The next two lines capture the Intent the click started and build SecondActivity
		// from it.
		grid.performItemClick(null, position, position);
		Intent second = shadowOf(main).getNextStartedActivity();
		SecondActivity menu = Robolectric.buildActivity(SecondActivity.class, second).setup().get();
		menu.findViewById(themeButton).performClick();
		// This is null when the theme button started nothing; show() would then throw on it.
		return shadowOf(menu).getNextStartedActivity();
	}

	<T extends Activity> T show(Class<T> screen, Intent intent) {
		// buildActivity would build the requested class whatever the Intent names, so this
		// assertion is the only check that the Intent really targets that screen.
		assertEquals(screen.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	String text(Activity screen, int id) {
		// This fails with a ClassCastException if the id is not a TextView, or with a
		// NullPointerException if the id is not in the screen's layout.
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	@Test
	public void gridShowsTwelveSignsSizedToTheScreenAndOpensTheThemeMenu() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		GridView grid = main.findViewById(R.id.gridview);
		assertEquals(12, grid.getAdapter().getCount());
		assertEquals(92, grid.getAdapter().getView(0, null, grid).getLayoutParams().width);
		grid.performItemClick(null, 2, 2);
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(SecondActivity.class.getName(), next.getComponent().getClassName());
		// Clicking position 2 must start the menu with flags 2 and set Utils.item to 3, one more
		// than the position.
		assertEquals(2, next.getFlags());
		assertEquals(3, Utils.item);

		// The new qualifiers apply only to activities built afterwards, so MainActivity is rebuilt
		// before the cell height is measured again.
		RuntimeEnvironment.setQualifiers("w480dp-h800dp");
		main = Robolectric.buildActivity(MainActivity.class).setup().get();
		grid = main.findViewById(R.id.gridview);
		ImageView cell = (ImageView) grid.getAdapter().getView(0, null, grid);
		assertEquals(153, cell.getLayoutParams().height);
	}

	@Test
	public void eachThemeShowsThatColumnOfTheSignsYearRow() {
		int[] buttons = { R.id.money, R.id.emotion, R.id.health, R.id.study, R.id.career };
		// The three arrays run in step, so index i pairs a button with the flags its Intent must
		// carry and with the theme word its text must start with. Position 4 gives the sign whose
		// rows begin "属龙者".
		int[] flags = { 1, 2, 3, 4, 6 };
		String[] words = { "财运", "感情运", "健康运", "学业运", "事业运" };
		for (int i = 0; i < buttons.length; i++) {
			Intent detail = open(4, buttons[i]);
			assertEquals(flags[i], detail.getFlags());
			DetailActivity screen = show(DetailActivity.class, detail);
			// The actual text is passed as the failure message, so a mismatch shows what was
			// displayed.
			assertTrue(text(screen, R.id.showtext), text(screen, R.id.showtext).startsWith("属龙者今年" + words[i]));
		}
	}

	@Test
	public void positionAndMonthsShowTheSignsRows() {
		PositionActivity position = show(PositionActivity.class, open(0, R.id.position));
		assertEquals("属鼠者今年幸运方位在正东，出行宜往此方。", text(position, R.id.showtext));

		MonthActivity months = show(MonthActivity.class, open(11, R.id.month));
		assertEquals("属猪者1月运势贵人多。", text(months, R.id.one));
		assertTrue(text(months, R.id.eight).startsWith("属猪者8月"));
		assertTrue(text(months, R.id.twelve).startsWith("属猪者12月"));
	}

	@Test
	public void adviceBelowEightyPointsOffersTheWall() {
		// Balance is 0 here because of noPoints(), so the dialog must report a shortfall of the
		// whole 80 as the float text "80.0".
		DetailActivity detail = show(DetailActivity.class, open(0, R.id.health));
		detail.findViewById(R.id.advice).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().contains("您还差80.0"));

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Idling the main looper runs any work the click posted, so dismissal and a possible
		// finish() have happened before the asserts.
		ShadowLooper.idleMainLooper();
		assertFalse(dialog.isShowing());
		assertFalse(detail.isFinishing());

		detail.findViewById(R.id.advice).performClick();
		// The counter on the shared instance adds up across tests, so it is read just before the
		// positive button and the test expects exactly one more call.
		int shown = points.offersShown();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals(shown + 1, points.offersShown());
		assertTrue(detail.isFinishing());
		assertEquals(null, shadowOf(detail).getNextStartedActivity());
	}

	@Test
	public void adviceSpendsEightyPointsAndShowsTheSuggestion() {
		// With 100 points the spend of 80 succeeds, and the 20 left shows up both in Utils.jifen
		// and in the stub's own balance.
		points.credit(100);
		ActivityController<DetailActivity> controller = Robolectric.buildActivity(DetailActivity.class,
				open(1, R.id.career)).setup();
		DetailActivity detail = controller.get();
		assertEquals(100f, Utils.jifen, 0);
		ImageButton advice = detail.findViewById(R.id.advice);
		// The press drawable must change on ACTION_DOWN and return on ACTION_UP. The spend and the
		// start of AdviceActivity are only checked after the looper is idled.
		advice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
		assertEquals(R.drawable.wangyundown, shadowOf(advice.getDrawable()).getCreatedFromResId());
		advice.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		assertEquals(R.drawable.wangyunup, shadowOf(advice.getDrawable()).getCreatedFromResId());
		ShadowLooper.idleMainLooper();

		Intent next = shadowOf(detail).getNextStartedActivity();
		assertEquals(20f, Utils.jifen, 0);
		assertEquals(20f, balance(), 0);
		AdviceActivity screen = show(AdviceActivity.class, next);
		// The advice is for position 1 with the career theme, hence the "属牛者" row.
		assertEquals("属牛者办公桌摆放绿植可旺事业。", text(screen, R.id.adivice));
	}

	@Test
	public void balanceIsReadOnStartAndOnEachResume() {
		points.credit(30);
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		// Utils.jifen shows 30 right after setup, so the balance is read on start.
		assertEquals(30f, Utils.jifen, 0);
		points.credit(50);
		// After 50 more points and a pause and resume it must show 80, which fails if the value
		// read on start were kept.
		main.pause().resume();
		assertEquals(80f, Utils.jifen, 0);
	}

	@Test
	public void menusInflateAndBackFinishesDetailAndAdvice() {
		Intent detail = open(0, R.id.money);
		// The detail Intent also starts AdviceActivity, while the position and month screens get
		// no Intent. Every screen must return true from onCreateOptionsMenu.
		Activity[] screens = { Robolectric.buildActivity(MainActivity.class).setup().get(),
				show(DetailActivity.class, detail),
				Robolectric.buildActivity(AdviceActivity.class, detail).setup().get(),
				Robolectric.buildActivity(PositionActivity.class).setup().get(),
				Robolectric.buildActivity(MonthActivity.class).setup().get() };
		for (Activity screen : screens) {
			assertTrue(screen.onCreateOptionsMenu(new RoboMenu(screen)));
		}
		// Only indices 1 and 2, the detail and advice screens, are expected to finish on Back.
		for (int i = 1; i < 3; i++) {
			screens[i].onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			assertTrue(screens[i].isFinishing());
		}
	}
}

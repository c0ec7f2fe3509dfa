/*
 * Tests the screens the game shows with Android's own widgets: check and radio menus, forms, the
 * contact number picker and the image picker. It also covers HTTP connections, the wake lock and
 * the accelerometer listener. Each screen test launches the game, sets a screen through
 * ScreenManager.instance and takes the AlertDialog Robolectric recorded. It finds widgets by
 * walking the dialog's view tree, edits them, presses the positive button and checks the screen
 * object's fields. Picker results are sent by calling onActivityResult directly with the request
 * code each case uses. ShadowAlertDialog.reset before each step makes getLatestAlertDialog return
 * only what that step opened.
 */
package beltanex.games.diamonds;

import static beltanex.games.diamonds.Driver.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.provider.Contacts;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.sun.net.httpserver.HttpServer;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class InputScreensTest {
	@After
	public void tearDown() {
		finish();
	}

	@SuppressWarnings("unchecked")
	static <T extends View> List<T> views(View root, Class<T> type) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root))
			found.add((T)root);
		if (root instanceof ViewGroup && !(root instanceof DatePicker))
			for (int i = 0; i < ((ViewGroup)root).getChildCount(); ++i)
				found.addAll(views(((ViewGroup)root).getChildAt(i), type));
		return found;
	}

	static AlertDialog show(Screen screen) {
		// Clearing the recorded dialogs first means a screen that opens nothing yields null
		// instead of an earlier dialog.
		ShadowAlertDialog.reset();
		ScreenManager.instance.setScreen(screen);
		idle(50);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	static View content(AlertDialog dialog) {
		// The dialog's content is the custom view the screen set on it, so the searches start
		// there.
		return shadowOf(dialog).getView();
	}

	static void ok(AlertDialog dialog) {
		// The idle after the click lets any work the OK listener posted run before the caller
		// checks fields.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle(50);
	}

	static ChoiceRecord choice(int selected) {
		ChoiceRecord choice = new ChoiceRecord();
		// assertOptionLabels expects exactly these three labels, in this order.
		choice.options = new Object[]{"a", "b", "c"};
		choice.selected = selected;
		return choice;
	}

	static void assertOptionLabels(AlertDialog dialog) {
		List<String> labels = new ArrayList<String>();
		for (RadioButton button : views(content(dialog), RadioButton.class))
			labels.add(button.getText().toString());
		assertEquals(Arrays.asList("a", "b", "c"), labels);
	}

	@Test
	public void menusShowTheirChoicesAndOkWritesThemBack() {
		launch();
		MenuData checks = new MenuData();
		// With type 2, the test expects one CheckBox per label; with type 1, below, it expects one
		// RadioGroup.
		checks.type = 2;
		checks.labels = new Vector(Arrays.asList("one", "two"));
		checks.checked = new Vector(Arrays.asList(Boolean.FALSE, Boolean.TRUE));
		checks.icons = new Vector(Arrays.asList(null, null));
		AlertDialog dialog = show(checks);
		List<CheckBox> boxes = views(content(dialog), CheckBox.class);
		assertEquals(2, boxes.size());
		// Clicking the first box flips it from false to true, so after OK both entries read true.
		boxes.get(0).performClick();
		ok(dialog);
		assertEquals(Arrays.asList(Boolean.TRUE, Boolean.TRUE), checks.checked);
		MenuData radio = new MenuData();
		radio.type = 1;
		radio.labels = checks.labels;
		radio.checked = new Vector(Arrays.asList(Boolean.TRUE, Boolean.FALSE));
		radio.icons = checks.icons;
		dialog = show(radio);
		// RadioGroup.check takes a view id, so passing 1 selects the second option only if each
		// button's id equals its index.
		views(content(dialog), RadioGroup.class).get(0).check(1);
		ok(dialog);
		assertEquals(Arrays.asList(Boolean.FALSE, Boolean.TRUE), radio.checked);
	}

	@Test
	public void formsOpenTheMatchingDialogAndOkWritesTheValuesBack() {
		launch();
		FormScreen dated = new FormScreen();
		DateRecord date = new DateRecord();
		dated.items.add(date);
		dated.items.add(choice(0));
		AlertDialog dialog = show(dated);
		assertOptionLabels(dialog);
		// DatePicker months count from zero, and the deprecated Date constructor takes years since
		// 1900 and zero-based months, so the two calls name the same day.
		views(content(dialog), DatePicker.class).get(0).updateDate(2020, 5, 17);
		views(content(dialog), RadioGroup.class).get(0).check(2);
		ok(dialog);
		assertEquals(new Date(120, 5, 17), date.date);
		assertEquals(2, ((ChoiceRecord)dated.items.get(1)).selected);
		// The form is run once with 2 and once with 4 text entries. Each field must show its
		// entry's old label in item order. The last field is changed, and the choice item comes
		// right after the texts, at index texts.
		for (int texts : new int[]{2, 4}) {
			FormScreen form = new FormScreen();
			for (int i = 0; i < texts; ++i) {
				TextEntry entry = new TextEntry();
				entry.label = "old" + i;
				form.items.add(entry);
			}
			form.items.add(choice(0));
			dialog = show(form);
			assertOptionLabels(dialog);
			List<EditText> fields = views(content(dialog), EditText.class);
			assertEquals(texts, fields.size());
			assertEquals("old1", fields.get(1).getText().toString());
			fields.get(texts - 1).setText("new");
			views(content(dialog), RadioGroup.class).get(0).check(1);
			ok(dialog);
			assertEquals("new", ((TextEntry)form.items.get(texts - 1)).label);
			assertEquals(1, ((ChoiceRecord)form.items.get(texts)).selected);
		}
	}

	/**
	 * Contacts: person 1 has the phones in rows, each {number, type}.
	 */
	public static class Phones extends ContentProvider {
		/**
		 * Set by pick before each result; every phones query returns these rows in order.
		 */
		static Object[][] rows = new Object[0][];

		public boolean onCreate() {
			return true;
		}

		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// Any other path is taken as the person lookup and gets a single row with id 1.
			if (!uri.getPath().startsWith("/phones")) {
				MatrixCursor person = new MatrixCursor(new String[]{Contacts.Phones._ID});
				person.addRow(new Object[]{1});
				return person;
			}
			MatrixCursor phones = new MatrixCursor(new String[]{Contacts.Phones.NUMBER, Contacts.Phones.TYPE});
			for (Object[] row : rows)
				phones.addRow(row);
			return phones;
		}

		public String getType(Uri uri) { return null; }
		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String s, String[] a) { return 0; }
		public int update(Uri uri, ContentValues v, String s, String[] a) { return 0; }
	}

	static ContactPicker picker() {
		// The provider is registered under the Contacts authority, so ContactPicker's queries
		// reach Phones.
		Robolectric.setupContentProvider(Phones.class, Contacts.AUTHORITY);
		ContactPicker picker = new ContactPicker();
		picker.number = "123";
		for (int value = 0; value < 3; ++value) {
			Command command = new Command();
			command.label = "command" + value;
			// Commands 0 and 1 get type 4 and command 2 gets type 3; each priority equals its
			// index.
			command.commandType = value < 2 ? 4 : 3;
			command.priority = value;
			picker.commands.add(command);
		}
		AlertDialog dialog = show(picker);
		// The first EditText must show the starting number. The text typed there is written to
		// picker.number only when OK is pressed.
		EditText field = views(content(dialog), EditText.class).get(0);
		assertEquals("123", field.getText().toString());
		field.setText("555");
		ok(dialog);
		assertEquals("555", picker.number);
		return picker;
	}

	static void pick(int code, Object[]... phones) {
		Phones.rows = phones;
		ShadowAlertDialog.reset();
		// The result's URI ends in person 1. The request code picks the branch, so the same data
		// can reach both the single-number path and the list path.
		activity.onActivityResult(code, Activity.RESULT_OK, new Intent().setData(Uri.withAppendedPath(Contacts.People.CONTENT_URI, "1")));
		idle(50);
	}

	@Test
	public void theNumberScreenKeepsTypedAndPickedNumbers() {
		launch();
		ContactPicker picker = picker();
		// With request code 2 and one phone, the number is taken directly. The test expects the
		// leading plus group and the dashes to be removed.
		pick(2, new Object[]{"+48-600-100-200", Contacts.Phones.TYPE_HOME});
		assertEquals("600100200", picker.number);
		// With request code 3 and two phones, a list opens, and the mobile number comes first
		// although it was the second row. Choosing it sets the number and reopens the number
		// dialog showing it.
		pick(3, new Object[]{"111", Contacts.Phones.TYPE_HOME}, new Object[]{"222", Contacts.Phones.TYPE_MOBILE});
		AlertDialog list = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("222", shadowOf(list).getItems()[0]);
		ShadowAlertDialog.reset();
		shadowOf(list).clickOnItem(0);
		idle(50);
		assertEquals("222", picker.number);
		assertEquals("222", views(content(ShadowAlertDialog.getLatestAlertDialog()), EditText.class).get(0).getText().toString());
		// With no rows, the test expects a "No number" dialog offering "Pick again" and "Cancel".
		pick(2);
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("No number", shadowOf(error).getTitle());
		assertEquals("Pick again", error.getButton(AlertDialog.BUTTON_POSITIVE).getText());
		assertEquals("Cancel", error.getButton(AlertDialog.BUTTON_NEGATIVE).getText());
		ShadowAlertDialog.reset();
		// A cancelled result on code 2 reopens the number entry, still holding the last picked
		// number, and OK there writes the new text back.
		activity.onActivityResult(2, Activity.RESULT_CANCELED, null);
		idle(50);
		AlertDialog numeric = ShadowAlertDialog.getLatestAlertDialog();
		EditText field = views(content(numeric), EditText.class).get(0);
		assertEquals("222", field.getText().toString());
		field.setText("777");
		ok(numeric);
		assertEquals("777", picker.number);
	}

	@Test
	public void aPickedImageIsScaledIntoTheBox() throws Exception {
		launch();
		ImagePicker imagePicker = new ImagePicker();
		imagePicker.width = 200;
		imagePicker.height = 50;
		ScreenManager.instance.setScreen(imagePicker);
		// Robolectric's MediaStore hands back a 100 x 100 picture for any address
		activity.onActivityResult(1, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://images/1")));
		// The 100 x 100 picture is scaled by the smaller ratio, min(200 / 100, 50 / 100) = 0.5,
		// into a 200 x 50 box. It becomes 50 x 50, keeping its shape.
		assertEquals(50, imagePicker.image.getWidth());
		assertEquals(50, imagePicker.image.getHeight());
		ImagePicker cancelled = new ImagePicker();
		ScreenManager.instance.setScreen(cancelled);
		activity.onActivityResult(1, Activity.RESULT_CANCELED, null);
		// A cancelled result leaves the new picker's image null.
		assertNull(cancelled.image);
		ScreenManager.instance.setScreen(canvas());
		// The current screen is set back to the canvas and the camera feature is enabled. Then the
		// photo in the "data" extra of result code 4 is expected in ImageCapture.snapshot at its
		// own 8-pixel width.
		shadowOf(activity.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_ANY, true);
		Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
		activity.onActivityResult(4, Activity.RESULT_OK, new Intent().putExtra("data", photo));
		assertEquals(8, ImageCapture.snapshot.getWidth());
	}

	@Test
	public void httpRequestsReturnStatusLengthAndBody() throws Exception {
		// Port 0 lets the system choose a free port. The handler replies 201 with the method, the
		// X-Game header and the request body, separated by spaces.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			byte[] sent = exchange.getRequestBody().readAllBytes();
			String answer = exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Game") + " " + new String(sent);
			// answer.length() equals the byte count sent only because the reply is plain ASCII.
			exchange.sendResponseHeaders(201, answer.length());
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(answer.getBytes());
			}
		});
		server.start();
		try {
			String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/score";
			HttpConnectionImpl get = new HttpConnectionImpl(url);
			get.addRequestHeader("X-Game", "diamonds");
			assertEquals(201, get.getResponseCode());
			// A GET sends no body, so the reply is "GET diamonds ", 13 characters including the
			// trailing space, and getLength must report 13.
			assertEquals("GET diamonds ".length(), get.getLength());
			HttpConnectionImpl post = new HttpConnectionImpl(url);
			post.setRequestMethod("POST");
			post.addRequestHeader("X-Game", "d2");
			// The body written to the output stream is sent by the later getResponseCode, and the
			// reply echoes it back.
			post.openOutput().writeBytes("level=3");
			assertEquals(201, post.getResponseCode());
			DataInputStream in = post.openInput();
			assertEquals("POST d2 level=3", new String(in.readAllBytes()));
			HttpConnectionImpl changed = new HttpConnectionImpl(url);
			changed.addRequestHeader("X-Game", "d3");
			changed.setRequestMethod("POST");
			// The last setRequestMethod wins, so the request goes out as GET.
			changed.setRequestMethod("GET");
			assertEquals("GET d3 ", new String(changed.openInput().readAllBytes()));
		} finally {
			server.stop(0);
		}
		// The test expects nothing to listen on port 1: getLength returns -1 without throwing,
		// while getResponseCode must throw.
		HttpConnectionImpl failed = new HttpConnectionImpl("http://127.0.0.1:1/");
		assertEquals(-1, failed.getLength());
		try {
			failed.getResponseCode();
			fail();
		} catch (Exception expected) {
			assertTrue(expected instanceof IOException);
		}
	}

	@Test
	public void wakeLockAndAccelerometerFollowTheActivity() {
		SensorManager sensors = (SensorManager)org.robolectric.RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		// The sensor is added before launch, so the activity finds it when it registers its
		// listener.
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		launch();
		// Resume registers exactly one listener, and pause removes it.
		assertEquals(1, shadowOf(sensors).getListeners().size());
		// setKeepAwake(100) must hold the wake lock while resumed, leave it released while paused,
		// and hold it again after resume; setKeepAwake(0) releases it.
		WakeLockController.setKeepAwake(100);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.pause();
		assertTrue(shadowOf(sensors).getListeners().isEmpty());
		WakeLockController.setKeepAwake(100);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
		controller.resume();
		WakeLockController.setKeepAwake(100);
		assertTrue(ShadowPowerManager.getLatestWakeLock().isHeld());
		WakeLockController.setKeepAwake(0);
		assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
	}
}

/*
 * Base activity for the game: the constructor records itself as the static instance, onCreate sets
 * up preferences, optional in-app billing and the screen manager, and the other callbacks pass
 * lifecycle, key and result events on to the engine and the current screen. Activity results are
 * routed by request codes 1 to 5 to image picking, the two contact flows, image capture and
 * billing. Subclasses implement initViews, which runs before the layout, view and preference
 * fields are read, and engine must be set by the time loadSettings runs.
 */
package beltanex.games.diamonds;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Contacts;
import android.provider.MediaStore;
import android.view.KeyEvent;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public abstract class GameActivity extends Activity {
	public String prefsKey;
	public int gameViewId;
	public int layoutId;
	public boolean billingEnabled;
	public GameSurfaceView gameView;
	public String settingOne;
	public String settingTwo;
	public String settingThree;
	public String settingFour;
	public String settingFive;
	public String settingSix;
	public String settingSeven;
	public String settingEight;
	public String settingNine;
	public String positiveLabel;
	public String negativeLabel;
	public String chooseNumberTitle;
	public String noNumberTitle;
	public String noNumberMessage;
	public String pickAgainLabel;
	public boolean soundEnabled;
	public boolean musicEnabled;
	/**
	 * Lifecycle hooks and consumePurchases skip their work while this is null.
	 */
	public GameScreen engine;
	public boolean paused;
	public String note;
	public String extra;
	public static AssetManager assets;
	/**
	 * Overwritten by every constructor, so it refers to the most recently constructed activity;
	 * dialogs and listeners reach the activity through it.
	 */
	public static GameActivity instance;
	public static String licenseKey;
	/**
	 * The instance replaced by the latest constructor; onCreate destroys its engine before ending
	 * a process that has already started once.
	 */
	private static GameActivity previousInstance;
	private final static byte[] keyBytes={0,0,0,0,0,0,0,0};
	/**
	 * Loaded product inventory; consumePurchases needs it and clears it after a pass that throws
	 * nothing, so each inventory is reconciled once.
	 */
	Inventory catalog=null;
	public BillingHelper billingHelper;
	final StateCallback stateListener=new StateCallbackImpl(this);
	private BillingCallback billingListener=new ItemRefresher(this);
	final LoadCallback loadListener=new SetupListener(this);
	public PurchaseCallback resultListener=new PurchaseListener(this);
	/**
	 * Keeps any earlier instance before replacing the static reference.
	 */
	public GameActivity() {
		if(GameActivity.instance!=null) {
			GameActivity.previousInstance=GameActivity.instance;
		}
		GameActivity.instance=this;
	}

	/**
	 * The request code comes back in onActivityResult, where 2 and 3 choose DialogHandler or
	 * SecondaryDialogHandler for the picked contact.
	 */
	public final void pickContact(final int code) {
		startActivityForResult(new Intent(Intent.ACTION_PICK,Contacts.People.CONTENT_URI),code);
	}

	/**
	 * Copies the settings and dialog labels from the engine so dialogs can read them from the
	 * activity; engine must be non-null, since every line reads it.
	 */
	public void loadSettings(final Runnable r) {
		settingOne=engine.settingOne;
		settingTwo=engine.settingTwo;
		settingThree=engine.settingThree;
		settingFour=engine.settingFour;
		settingFive=engine.settingFive;
		settingSix=engine.settingSix;
		settingSeven=engine.settingSeven;
		settingEight=engine.settingEight;
		settingNine=engine.settingNine;
		positiveLabel=engine.positiveLabel;
		negativeLabel=engine.negativeLabel;
		extra=engine.extra;
		chooseNumberTitle=engine.chooseNumberTitle;
		noNumberTitle=engine.noNumberTitle;
		noNumberMessage=engine.noNumberMessage;
		pickAgainLabel=engine.pickAgainLabel;
		soundEnabled=engine.soundEnabled;
		musicEnabled=engine.musicEnabled;
	}
	
	/**
	 * Reconciles purchases with the inventory: owned consumables from consKeys are consumed in one
	 * async batch with billingListener as its callback, and each key in nonConsKeys sets its
	 * engine option to whether that product is owned. SKUs missing from the inventory are skipped,
	 * and an exception stops the pass and leaves catalog set.
	 */
	final void consumePurchases() {
		if((engine!=null)&&(catalog!=null)) {
			try {
				GameScreen probe=engine;
				List<ProductInfo> purchases=new ArrayList<ProductInfo>();
				for(int s=0;s<probe.consKeys.size();s++) {
					String sku=(String)probe.consKeys.valueAt(s);
					ProductInfo item=catalog.getProduct(sku);
					if((item!=null)&&(billingHelper.isPurchased(item))) {
						purchases.add(item);
					}
				}
				// Consumption is requested only when at least one consumable is owned; the helper
				// is checked and its async operation flagged before the batch starts.
				if(purchases.size()>0) {
					BillingHelper helper=billingHelper;
					BillingCallback callback=billingListener;
					helper.checkNotDisposed();
					helper.flagStartAsync("consume");
					helper.consumeAsync(purchases,null,callback);
				}
				for(int s=0;s<probe.nonConsKeys.size();s++) {
					// Flag each entitlement by whether it is currently owned
					String sku=(String)probe.nonConsKeys.valueAt(s);
					ProductInfo item=catalog.getProduct(sku);
					if(item!=null) {
						if(!billingHelper.isPurchased(item)) {
							engine.setOption(probe.nonConsKeys.keyAt(s),false);
						} else {
							engine.setOption(probe.nonConsKeys.keyAt(s),true);
						}
					}
				}
				// Cleared so the same inventory is not processed again.
				catalog=null;
			} catch(Exception ignored) {}
		}
	}

	/**
	 * Each result reaches the current screen only if that screen has the type the request code
	 * expects; a result that arrives after the screen changed is dropped.
	 */
	protected void onActivityResult(final int requestCode,final int resultCode,final Intent data) {
		super.onActivityResult(requestCode,resultCode,data);
		if(ScreenManager.instance!=null) {
			if(requestCode==1) {
				if(ScreenManager.instance.currentScreen instanceof ImagePicker) {
					ImagePicker picker=(ImagePicker)ScreenManager.instance.currentScreen;
					if(resultCode==Activity.RESULT_OK) {
						Uri imageUri=data.getData();
						try {
							Bitmap bmp = MediaStore.Images.Media.getBitmap(GameActivity.instance.getContentResolver(),imageUri);
							int newWidth = bmp.getWidth();
							int newHeight = bmp.getHeight();
							// A 1x1 box takes the picture's size. Otherwise a larger picture
							// shrinks one side to keep its aspect ratio. Example: box 100x100,
							// picture 400x200. 100*400 > 100*200, so height = 200*100/400 = 50,
							// giving 100x50. Integer division truncates. A picture smaller in both
							// dimensions is stretched to the box.
							if((picker.width==1)&&(picker.height==1)) {
								picker.width=newWidth;
								picker.height=newHeight;
							} else if((newWidth>picker.width)||(newHeight>picker.height)) {
								if((picker.height*newWidth)>(picker.width*newHeight)) {
									picker.height=(newHeight*picker.width)/newWidth;
								} else {
									picker.width=(newWidth*picker.height)/newHeight;
								}
							}
							// The picture is drawn scaled into the whole box, so the image is
							// exactly picker.width by picker.height.
							picker.image=Image.createBlank(picker.width,picker.height);
							picker.image.getGraphics().canvas.drawBitmap(bmp,null,new Rect(0,0,picker.width,picker.height),null);
						}
						catch(FileNotFoundException fnfe) {
							picker.image=null;
							fnfe.printStackTrace();
						}
						catch(IOException ioe) {
							picker.image=null;
							ioe.printStackTrace();
						}
						catch(OutOfMemoryError oome) {
							picker.image=null;
							oome.printStackTrace();
						}
						ImagePicker.commit();
					} else {
						// A cancelled pick calls findCommand(3) instead of committing.
						ImagePicker.findCommand(3);
					}
				}
			} else if(requestCode==2) {
				if(ScreenManager.instance.currentScreen instanceof ContactPicker) {
					ContactPicker picker=(ContactPicker)ScreenManager.instance.currentScreen;
					// Both contact flows share onContactPicked; the handler decides what follows,
					// and code 3 uses SecondaryDialogHandler.
					picker.onContactPicked(resultCode,data,new DialogHandler(picker));
				}
			} else if(requestCode==3) {
				if(ScreenManager.instance.currentScreen instanceof ContactPicker) {
					ContactPicker picker=(ContactPicker)ScreenManager.instance.currentScreen;
					picker.onContactPicked(resultCode,data,new SecondaryDialogHandler(picker));
				}
			} else if(requestCode==4) {
				if(ScreenManager.instance.currentScreen instanceof TouchableScreen) {
					TouchableScreen screen=(TouchableScreen)ScreenManager.instance.currentScreen;
					try {
						// When ImageCapture.isSupported() returns non-null, a MediaException while
						// handling the result becomes a key press of Integer.MAX_VALUE on the
						// current screen.
						if(ImageCapture.isSupported()!=null) ImageCapture.handleResult(resultCode,data,screen);
					} catch(MediaException exit) {
						screen.keyPressed(Integer.MAX_VALUE);
					}
				}
			} else if(requestCode==5) {
				if(ScreenManager.instance.currentScreen instanceof TouchableScreen) {
					// Billing results are forwarded only while a helper exists, and any exception
					// from it is swallowed.
					if(billingHelper!=null) {
						BillingHelper pools;
						try {
							pools=billingHelper;
							pools.handleActivityResult(requestCode,resultCode,data);
						} catch(Exception ignored1) {}
					}
				}
			}
		}
	}

	protected void onCreate(final Bundle state) {
		getIntent();
		super.onCreate(state);
		// assets is set near the end of onCreate, so non-null means this process already created
		// an activity; any older engine is destroyed and the process is ended instead of starting
		// twice.
		if(GameActivity.assets!=null) {
			try {
				if(GameActivity.previousInstance!=null) GameActivity.previousInstance.engine.destroy();
			} catch(InvalidRecordIdException irie) {
			} catch(Exception ignored) {}
			// An earlier instance already ran; end the process
			android.os.Process.killProcess(android.os.Process.myPid());
		}
		// initViews runs first because layoutId, prefsKey, billingEnabled and gameViewId are read
		// after it.
		initViews();
		setContentView(layoutId);
		// RecordStore needs its preferences before countRecords can read the store named by
		// prefsKey.
		RecordStore.preferences=getSharedPreferences("RMS",MODE_PRIVATE);
		RecordStore.countRecords(prefsKey);
		if(billingEnabled) {
			// Billing starts only with a non-empty license key; CipherUtil.transform combines the
			// key's bytes with keyBytes, and the result becomes the public key given to
			// BillingHelper.
			if((GameActivity.licenseKey!=null)&&(GameActivity.licenseKey.length()!=0)) {
				String publicKey=GameActivity.licenseKey;
				final String encodeKey=new String(GameActivity.keyBytes);
				final byte[] encodedBytes=CipherUtil.transform(CipherUtil.toBytes(publicKey),encodeKey.getBytes());
				final String base64EncodedPublicKey=new String(encodedBytes);
				billingHelper=new BillingHelper(this,base64EncodedPublicKey);
				try {
					BillingHelper helper=billingHelper;
					final BillingListener listener=new BillingListener(this);
					helper.checkNotDisposed();
					// Setup may run once per helper; the exception thrown on a second attempt is
					// swallowed by the catch below, like every other setup failure.
					if(helper.setupDone) {
						throw new IllegalStateException("IAB helper is already set up.");
					}
					helper.serviceConnection=new BillingServiceConnection(helper,listener);
					Intent serviceIntent=new Intent("com.android.vending.billing.InAppBillingService.BIND");
					serviceIntent.setPackage("com.android.vending");
					// Binds only if some service answers the billing intent; otherwise the
					// listener gets a finished setup with result code 3.
					if(!helper.context.getPackageManager().queryIntentServices(serviceIntent,0).isEmpty()) {
						helper.context.bindService(serviceIntent,helper.serviceConnection,Context.BIND_AUTO_CREATE);
					} else {
						listener.onSetupFinished(new BillingResult(3,"Billing service unavailable on device."));
					}
				} catch(Exception ignored) {}
			}
		}
		gameView=(GameSurfaceView)findViewById(gameViewId);
		// Assigning it only here, after the check at the top, lets a later onCreate in this
		// process see it set.
		GameActivity.assets=getAssets();
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		ScreenManager.instance=new ScreenManager();
		loadSettings(null);
		// Has an effect only if an inventory was already loaded at this point; consumePurchases
		// returns otherwise.
		if(billingEnabled) consumePurchases();
	}

	public abstract void initViews();

	/**
	 * A billing call failed where no result can be reported.
	 */
	static void reportBillingError() {
		android.util.Log.e("Diamonds", "billing error");
	}

	/**
	 * Destroys the engine, then tears down billing: the service is unbound if bound, the helper is
	 * marked disposed and its references are dropped, and billingHelper is cleared so later calls
	 * skip billing.
	 */
	protected void onDestroy() {
		super.onDestroy();
		paused=false;
		if(engine!=null) {
			try {
				engine.destroy();
			} catch(InvalidRecordIdException irie) {
			} catch(Exception ignored) {}
		}
		if(billingHelper!=null) {
			BillingHelper helper=billingHelper;
			helper.setupDone=false;
			if((helper.serviceConnection!=null)&&(helper.context!=null)) {
				helper.context.unbindService(helper.serviceConnection);
			}
			helper.disposed=true;
			helper.context=null;
			helper.serviceConnection=null;
			helper.service=null;
			helper.purchaseListener=null;
			billingHelper=null;
		}
	}

	/**
	 * D-pad keys map to -1 (up) through -5 (center). Other keys map to their Unicode character,
	 * and 0 (no character) is dropped. Repeats are ignored. The press is delivered through
	 * screen.keyPressed.
	 */
	public boolean onKeyDown(final int keyCode,final KeyEvent event) {
		// To support hardware button volume control
		if((keyCode==KeyEvent.KEYCODE_VOLUME_UP) || (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)) {
			return(super.onKeyDown(keyCode,event));
		} else {
			// With no screen manager, or with a non-touchable screen on a first press, the key is
			// left unhandled; otherwise true is returned, so repeats and keys without a character
			// are consumed too.
			if(ScreenManager.instance==null) return(false);
			if(event.getRepeatCount()==0) {
				if(!(ScreenManager.instance.currentScreen instanceof TouchableScreen)) return(false);
				final TouchableScreen screen=(TouchableScreen)ScreenManager.instance.currentScreen;
				int code;
				switch(keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP: {
						code=-1;
						break;
					}
					case KeyEvent.KEYCODE_DPAD_DOWN: {
						code=-2;
						break;
					}
					case KeyEvent.KEYCODE_DPAD_LEFT: {
						code=-3;
						break;
					}
					case KeyEvent.KEYCODE_DPAD_RIGHT: {
						code=-4;
						break;
					}
					case KeyEvent.KEYCODE_DPAD_CENTER: {
						code=-5;
						break;
					}
					default: {
						// Example: the A key with no modifiers gives 97, the code of 'a'.
						code=event.getUnicodeChar();
					}
				}
				if(code!=0) {
					screen.keyPressed(code);
				}
			}
			return(true);
		}
	}

	/**
	 * Same mapping as onKeyDown. The release is delivered through screen.keyReleased.
	 */
	public boolean onKeyUp(final int keyCode,final KeyEvent event) {
		// To support hardware button volume control
		if((keyCode==KeyEvent.KEYCODE_VOLUME_UP) || (keyCode==KeyEvent.KEYCODE_VOLUME_DOWN)) {
			return(super.onKeyUp(keyCode,event));
		} else {
			// Same return rule as onKeyDown, applied to releases.
			if(ScreenManager.instance==null) return(false);
			if(event.getRepeatCount()==0) {
				if(!(ScreenManager.instance.currentScreen instanceof TouchableScreen)) return(false);
				final TouchableScreen screen=(TouchableScreen)ScreenManager.instance.currentScreen;
				int code;
				switch(keyCode) {
					case KeyEvent.KEYCODE_DPAD_UP: {
						code=-1;
						break;
					}
					case KeyEvent.KEYCODE_DPAD_DOWN: {
						code=-2;
						break;
					}
					case KeyEvent.KEYCODE_DPAD_LEFT: {
						code=-3;
						break;
					}
					case KeyEvent.KEYCODE_DPAD_RIGHT: {
						code=-4;
						break;
					}
					case KeyEvent.KEYCODE_DPAD_CENTER: {
						code=-5;
						break;
					}
					default: {
						code=event.getUnicodeChar();
					}
				}
				if(code!=0) {
					screen.keyReleased(code);
				}
			}
			return(true);
		}
	}

	protected void onNewIntent(final Intent intent) {
		super.onNewIntent(intent);
	}

	protected void onPause() {
		super.onPause();
		paused=true;
		// Sensor updates stop and the current screen is told it is hidden before the engine
		// pauses; failures in these steps are swallowed.
		if(engine!=null) {
			Accelerometer.unregister();
			try {
				if(ScreenManager.instance.currentScreen instanceof TouchableScreen) {
					((TouchableScreen)ScreenManager.instance.currentScreen).onHide();
				}
				engine.pause();
			} catch(Exception ignored) {}
		}
	}

	protected void onRestart() {
		super.onRestart();
	}

	protected void onResume() {
		super.onResume();
		paused=false;
		if(engine!=null) {
			Accelerometer.register();
			try {
				// skipNextResume suppresses one onShow call and is reset, and engine.resume runs
				// either way.
				if(engine.skipNextResume) {
					engine.skipNextResume=false;
				} else {
					if(ScreenManager.instance.currentScreen instanceof TouchableScreen) {
						((TouchableScreen)ScreenManager.instance.currentScreen).onShow();
					}
				}
				engine.resume();
			} catch(InvalidRecordIdException irie) {
			} catch(Exception ignored) {}
		}
	}

	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	protected void onStart() {
		super.onStart();
	}

	protected void onStop() {
		super.onStop();
	}
}

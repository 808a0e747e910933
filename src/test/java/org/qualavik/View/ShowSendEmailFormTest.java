/*
 * Robolectric tests drive the ad contact form and the job application form end to end against
 * SiteStandIn's local HTTP server. Each test opens a form with an ad address from
 * SiteStandIn.addAd, types into its fields and clicks submit through send. It then checks the
 * error text under each field, the messages the server recorded, the toast, and whether the
 * activity finishes. The server's ads and messages are shared state, so setUp and tearDown reset
 * them. AsyncTask work is made to run inline, so a send has finished by the time send returns.
 */
package org.qualavik.View;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.List;
import java.util.Map;

import org.caldefen.R;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.qualavik.Others.Variables;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import standin.SiteStandIn;

@RunWith(RobolectricTestRunner.class)
public class ShowSendEmailFormTest {

	/**
	 * start returns at once when the server is already up. reset then reloads the data file and
	 * empties the message list, so messages().get(0) in a test is that test's own message. Any
	 * AsyncTask the forms start runs its background work on the calling thread, inside
	 * performClick.
	 */
	@Before
	public void setUp() {
		SiteStandIn.start();
		SiteStandIn.reset();
		ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
	}

	@After
	public void tearDown() {
		SiteStandIn.reset();
	}

	/**
	 * The ad address goes in under the INFO extra. setup takes the activity through create, start
	 * and resume, so pre-filled fields can be read right after.
	 */
	private static <T extends Activity> T open(Class<T> form, String ad) {
		Intent i = new Intent(RuntimeEnvironment.getApplication(), form).putExtra("INFO", ad);
		return Robolectric.buildActivity(form, i).setup().get();
	}

	private static void type(Activity a, int id, String text) {
		((TextView) a.findViewById(id)).setText(text);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/**
	 * Idling the main looper runs what the click posted back to the UI thread, so error texts,
	 * toasts and finish are in place before the asserts.
	 */
	private static void send(Activity a) {
		a.findViewById(R.id.buttonSubmit_epost).performClick();
		ShadowLooper.idleMainLooper();
	}

	@Test
	public void contactTheSeller() {
		// The stored sender name and e-mail are written before open, since the asserts below
		// expect them already in the fields when the form appears.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putString("OPT_SENDNAME", "Ana").putString("OPT_SENDEMAIL", "ana@correo.example").commit();
		// Digits in the title and the region code must not reach the ad id.
		String ad = SiteStandIn.addAd("iPhone 5s 64 GB", "telefonos-y-otros-electronica", 8);
		ShowSendEmailForm form = open(ShowSendEmailForm.class, ad);
		assertEquals("Ana", text(form, R.id.editTextName_email));
		assertEquals("ana@correo.example", text(form, R.id.editTextEmail_email));

		// An empty name is refused: the name error shows, the form stays open, and the server
		// records nothing.
		type(form, R.id.editTextName_email, "");
		type(form, R.id.editTextText_email, "¿Sigue disponible?");
		((CheckBox) form.findViewById(R.id.checkBox_Cond)).setChecked(true);
		send(form);
		assertEquals("escribe un nombre", text(form, R.id.popup_nameError));
		assertFalse(form.isFinishing());
		assertTrue(SiteStandIn.messages().isEmpty());

		// This round fixes the name and adds a phone and the copy box, but clears the conditions
		// box, so the conditions error is expected and still nothing is recorded.
		type(form, R.id.editTextName_email, "Luis");
		type(form, R.id.editTextNumber_email, "600111222");
		((CheckBox) form.findViewById(R.id.checkBox_email)).setChecked(true);
		((CheckBox) form.findViewById(R.id.checkBox_Cond)).setChecked(false);
		send(form);
		assertEquals("debes aceptar las condiciones de uso para continuar", text(form, R.id.popup_CondError));
		assertTrue(SiteStandIn.messages().isEmpty());

		((CheckBox) form.findViewById(R.id.checkBox_Cond)).setChecked(true);
		// With every field valid the server records one message. Its keys are the posted field
		// names plus ad, which SiteStandIn.record sets to the ad's address, so ad must equal the
		// value addAd returned. The checked copy box arrives as cc=1.
		send(form);
		Map<String, String> msg = SiteStandIn.messages().get(0);
		assertEquals(ad, msg.get("ad"));
		assertEquals("Luis", msg.get("name"));
		assertEquals("¿Sigue disponible?", msg.get("body"));
		assertEquals("1", msg.get("cc"));
		assertEquals(form.getString(R.string.toast_mailSent), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
		// After a successful send, Prefs returns the name just used, replacing the one stored at
		// the start.
		assertEquals("Luis", Prefs.getSendName(form));

		// Opening the conditions starts an activity whose address carries ca=8_s, built from the
		// province 8 given to addAd.
		form.findViewById(R.id.textView_Cond).performClick();
		assertEquals("http://www.segundamano.es/condiciones-uso/?ca=8_s",
				Shadows.shadowOf(form).getNextStartedActivity().getDataString());
	}

	@Test
	public void applyForAJob() {
		// The raw line leaves id and age empty, so parseAd gives it the next free id and the
		// current time. Field 2, trabajo, puts the address on the trabajo host. Field 4, trabajo,
		// is the category SiteStandIn.apply requires. The empty price and 0 pictures give no price
		// and no photos.
		String ad = SiteStandIn.addAd("A||trabajo|28|trabajo|Camarero de barra|||-|3366cc|0|||Bar Sol||Buscamos camarero.");
		ShowSendEmailTrabajoForm form = open(ShowSendEmailTrabajoForm.class, ad);
		Spinner provincia = (Spinner) form.findViewById(R.id.spinner_Provincia);
		Spinner nivel = (Spinner) form.findViewById(R.id.spinner_Nivel);
		// There is one province entry for each value of Variables.region, and there are nine study
		// levels.
		assertEquals(Variables.region.length, provincia.getCount());
		assertEquals(9, nivel.getCount());

		// Every check fails at once here: an empty name, an e-mail with no dot after the @
		// (SiteStandIn.isEmail needs a dot and two letters), a four-digit phone, and the
		// conditions box left unchecked. All four errors show together.
		type(form, R.id.editTextName_email, "");
		type(form, R.id.editTextEmail_email, "ana@correo");
		type(form, R.id.editTextNumber_email, "6001");
		send(form);
		assertEquals("Debes introducir tu nombre y apellidos", text(form, R.id.popup_nameError));
		assertEquals("Formato del e-mail incorrecto", text(form, R.id.popup_emailError));
		assertEquals("el número de teléfono es demasiado corto", text(form, R.id.popup_telError));
		assertEquals("debes aceptar las condiciones de uso para continuar", text(form, R.id.popup_CondError));
		assertFalse(form.isFinishing());

		type(form, R.id.editTextName_email, "Ana Pérez");
		type(form, R.id.editTextEmail_email, "ana@correo.example");
		type(form, R.id.editTextNumber_email, "600111222");
		// The spinner position is looked up from the region value 28 rather than assumed. The post
		// then carries ddlprovince=28, the value and not the position; level position 3 arrives as
		// ddlStudyLevel=3.
		for (int i = 0; i < Variables.region.length; i++)
			if (Variables.region[i] == 28)
				provincia.setSelection(i);
		nivel.setSelection(3);
		type(form, R.id.editText_experienca, "Dos años en hostelería");
		type(form, R.id.editText_datos, "Carné de conducir");
		// Only the conditions box is still missing, so this send is refused and nothing is
		// recorded.
		send(form);
		assertEquals("debes aceptar las condiciones de uso para continuar", text(form, R.id.popup_CondError));
		assertTrue(SiteStandIn.messages().isEmpty());

		((CheckBox) form.findViewById(R.id.checkBox_Cond)).setChecked(true);
		send(form);
		// SiteStandIn.apply strips a ctl00$cph$ prefix from each posted key before recording, so
		// the bare names txtName, txtMail and so on are checked here.
		Map<String, String> msg = SiteStandIn.messages().get(0);
		assertEquals(ad, msg.get("ad"));
		assertEquals("Ana Pérez", msg.get("txtName"));
		assertEquals("ana@correo.example", msg.get("txtMail"));
		assertEquals("600111222", msg.get("txtTel"));
		assertEquals("28", msg.get("ddlprovince"));
		assertEquals("3", msg.get("ddlStudyLevel"));
		assertEquals("Dos años en hostelería", msg.get("txtExp"));
		assertEquals("Carné de conducir", msg.get("txtMas"));
		assertEquals(form.getString(R.string.toast_mailSent), ShadowToast.getTextOfLatestToast());
		assertTrue(form.isFinishing());
	}

	/** Without a network the job form says so and stays open. */
	@Test
	public void applyForAJobWithNoNetwork() {
		ShowSendEmailTrabajoForm form = open(ShowSendEmailTrabajoForm.class,
				SiteStandIn.addAd("A||trabajo|28|trabajo|Camarero de barra|||-|3366cc|0|||Bar Sol||Buscamos camarero."));
		// The ad was added inside open, before the selector changed, so that call still reached
		// the server. The default selector is kept so the finally block can restore it; left in
		// place, it would send every later connection in this JVM to the missing proxy.
		ProxySelector direct = ProxySelector.getDefault();
		// Every socket goes through a proxy that isn't there.
		ProxySelector.setDefault(new ProxySelector() {
			public List<Proxy> select(URI uri) {
				return List.of(new Proxy(Proxy.Type.SOCKS, new InetSocketAddress("127.0.0.1", 9)));
			}

			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
		try {
			send(form);
		} finally {
			ProxySelector.setDefault(direct);
		}
		// A failed send shows the error toast and keeps the form open.
		assertEquals(form.getString(R.string.toast_error), ShadowToast.getTextOfLatestToast());
		assertFalse(form.isFinishing());
	}

	/** Each fault the contact reply can name lands under its own field. */
	@Test
	public void everyFieldErrorOfTheContactReply() {
		ShowSendEmailForm form = open(ShowSendEmailForm.class, SiteStandIn.addAd("Bicicleta de paseo", "deportes", 28));
		// In the first round each field gets one fault: a one-letter name, an e-mail without a dot
		// in its domain, a phone with a dash and a letter, an untouched message box, and the
		// conditions box left unchecked.
		type(form, R.id.editTextName_email, "A");
		type(form, R.id.editTextEmail_email, "ana@correo");
		type(form, R.id.editTextNumber_email, "600-11a");
		send(form);
		assertEquals("debes escribir al menos dos caracteres", text(form, R.id.popup_nameError));
		assertEquals("por favor, introduce un e-mail válido", text(form, R.id.popup_emailError));
		// In SiteStandIn.checkPhone, 600-11a has no leading + or spaces to drop and is not all
		// digits, so it counts as incorrect rather than short.
		assertEquals("teléfono incorrecto", text(form, R.id.popup_telError));
		assertEquals("Debe escribir al menos tres caracteres", text(form, R.id.popup_textError));
		assertEquals("debes aceptar las condiciones de uso para continuar", text(form, R.id.popup_CondError));

		// The second round gives the empty-field variants of name and e-mail. 6001 is all digits,
		// but 4 digits are under the nine needed, so the phone is too short.
		type(form, R.id.editTextName_email, "");
		type(form, R.id.editTextEmail_email, "");
		type(form, R.id.editTextNumber_email, "6001");
		send(form);
		assertEquals("escribe un nombre", text(form, R.id.popup_nameError));
		assertEquals("escribe una dirección de e-mail", text(form, R.id.popup_emailError));
		assertEquals("el número de teléfono es demasiado corto", text(form, R.id.popup_telError));
		// No round was accepted, so the server holds no message.
		assertTrue(SiteStandIn.messages().isEmpty());
	}
}

/*
 * Provides the search form of the app: it inflates one layout, shows or hides groups of filter
 * controls by the position chosen in the category spinner, and turns the controls' state into a
 * search address through GenerateSearchString. A search saves that address in shared preferences
 * and passes it to TabedView.self.goToResult. When the activity is started with the EDITMODE
 * extra, it loads a monitored item through SQLInputOutput, fills the form and the notification
 * checkboxes from it, and writes the edited address, name and flag string back with editMonitored.
 * editParametres reads an address string back into the spinners, so buildGUI must always run
 * first. OLDTYPE and OLDREGION remember the last category and region that were laid out, so
 * repeated selection callbacks do not rebuild adapters and lose choices.
 */
package org.qualavik.View;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.util.regex.Pattern;

import org.qualavik.Alarm.NotificationOnOff;
import org.qualavik.Generate.GenerateSearchString;
import org.qualavik.Others.FeatureAvailable;
import org.qualavik.Others.SQLHandler;
import org.qualavik.Others.SQLInputOutput;
import org.qualavik.Others.Variables;
import org.caldefen.R;

public class ShowSearch extends Activity implements View.OnClickListener,
		CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener, View.OnTouchListener {

	// Category positions in the type spinner
	public static final int ALL = 0;
	/**
	 * These numbers equal positions in the category spinner. editParametres switches on the loop
	 * index using them, and itemTypeAction, getPrice, getCar, getCasa, getTrabajo, getCursos,
	 * getServicios and onCheckedChanged compare the selected position against them, so changing
	 * the order of the category array means updating these numbers.
	 */
	public static final int VEHICULOS = 1;
	public static final int Coches = 2;
	public static final int Accesorios_de_coches = 3;
	public static final int Motos = 4;
	public static final int Quads_y_buggies = 5;
	public static final int Accesorios_de_motos = 6;
	public static final int Autocaravanas_y_Remolques = 7;
	public static final int Barcos_y_náutica = 8;
	public static final int Vehículos_industriales_y_agrícolas = 9;
	public static final int INMOBILIARIA = 10;
	public static final int Pisos = 11;
	public static final int Casas_y_chalés = 12;
	public static final int Terrenos_y_fincas_rústicas = 13;
	public static final int Garajes_y_trasteros = 14;
	public static final int Locales__oficinas_y_naves = 15;
	public static final int Alquiler_de_vacaciones_y_apartamentos = 16;
	public static final int Pisos_Compartidos_y_habitaciones = 17;
	public static final int Casas_Rurales = 18;
	public static final int ELECTRÓNICA = 19;
	public static final int Informática_y_juegos = 20;
	public static final int Audio__video_y_fotografía = 21;
	public static final int Teléfonos_y_otros_electrónica = 22;
	public static final int OCIO_Y_DEPORTE = 23;
	public static final int Deportes = 24;
	public static final int Animales_y_accesorios = 25;
	public static final int Música__películas_y_libros = 26;
	public static final int Tiempo_libre_y_aficiones = 27;
	public static final int Coleccionismo = 28;
	public static final int Vacaciones_y_viajes = 29;
	public static final int Amor_y_amistad = 30;
	public static final int CASA_Y_JARDÍN = 31;
	public static final int Para_la_casa = 32;
	public static final int Para_jardín_y_agricultura = 33;
	public static final int Para_los_niños = 34;
	public static final int Moda__joyas_y_complementos = 35;
	public static final int Belleza__salud_y_estética = 36;
	public static final int TRABAJO_Y_FORMACION = 37;
	public static final int Trabajo = 38;
	public static final int Cursos_y_formación = 39;
	public static final int NEGOCIOS = 40;
	public static final int Negocios_y_traspasos = 41;
	public static final int Servicios_Profesionales = 42;
	public static final int SEPARATOR = 43;
	public static final int Otros = 44;
	public static final int PERSONAL_ID = 666;

	private static final String TAG = "Blocket.java";
	// Intent extra keys.
	public static String EDITMODE = "EDITMODE";
	/**
	 * Key for the int extra that indexes the list returned by getMonitoredItems(0). onCreate falls
	 * back to 0 when it is absent, so edit mode with no index opens the first monitored item.
	 */
	public static String EDITITEM = "IDITITEM";

	LinearLayout al;
	ScrollView sv;
	ImageButton button_showMonitor, button_about, button_showSaved,
			button_settings;
	Spinner dropbox_region, dropbox_angransande, dropbox_type, dropbox_PriceFrom,
			dropbox_PriceTo;
	Spinner dropbox_CarBrand, dropbox_CarYearFrom, dropbox_CarYearTo,
			dropbox_CarMileFrom, dropbox_CarMileTo, dropbox_NewOrPrice, dropbox_ForetagPrivat;
	Spinner blocket_dropboxTrabajo;
	Spinner blocket_dropboxCursosYFormacion, dropbox_Servicios;
	RadioButton radioButton_todo, radioButton_Se_Vende, radioButton_Se_Alquila,
			radioButton_Se_Compra, radioButton_Se_Busca_Alquiler,
			radioButton_Se_Ofrece, radioButton_Se_Busca, radioButton_TrabajoTodos,
			radioButton_TrabajoDemandas, radioButton_TrabajoOfertas;
	TextView tvForetagPrivat;
	CheckBox checkBox_TitleSearch, checkBox_Urgent, checkbox_CarNuevo;
	CheckBox checkBox_TrabajoTodaEspania;
	CheckBox checkBox_Salud, checkBox_Empleo, checkBox_Servicios,
			checkBox_Informática, checkBox_Economía, checkBox_Clases,
			checkBox_Idiomas, checkBox_Otros;
	LinearLayout blocket_linearLayoutBuySell, blocket_tableLayoutSubtype,
			blocket_linearLayoutPrice, blocket_linearLayoutCar,
			blocket_linearLayoutTrabajo, blocket_linearLayoutCursosYFormacion,
			blocket_linearLayoutServicios;
	private int GONE = View.GONE;
	private int VISIBLE = View.VISIBLE;
	/**
	 * Category position that itemTypeAction last laid out. -1 can never equal a spinner position,
	 * so it forces the next call to rebuild the sections.
	 */
	private int OLDTYPE = -1;
	/**
	 * Region position whose neighbouring-area adapter setAngransande last installed. -1 forces the
	 * next call to install one.
	 */
	private int OLDREGION = -1;
	/**
	 * Database helper built in onCreate. sqlInOut wraps it for every read and write of monitored
	 * and saved items in this class.
	 */
	SQLHandler savedItemsHandler;
	SQLInputOutput sqlInOut;

	// ## Info Search
	LinearLayout blocket_linearLayoutCasa, blocket_linearLayoutCasaHab,
			blocket_linearLayoutCasaM2, blocket_linearLayoutCasaM2Locales,
			blocket_linearLayoutCasaTerr;
	// ## Containers
	CheckBox checkbox_CasaObra;
	Spinner dropbox_CasaHabFrom, dropbox_CasaHabTo, dropbox_CasaM2From,
			dropbox_CasaM2To;
	Spinner dropbox_CasaM2LocalesFrom, dropbox_CasaM2LocalesTo,
			dropbox_CasaTerrFrom, dropbox_CasaTerrTo;

	// ## EDIT MONITOR
	AutoCompleteTextView actw;
	private ImageButton saveButton;
	private ImageButton searchButton;
	private CheckBox chOn, chCont, chAnd, chSMS, chEmail, chVib, chSound;
	EditText blocket_EditNameField;
	LinearLayout blocket_linearLayoutEditName;
	/**
	 * Set once from the intent. It decides which path initGUI takes, whether back simply finishes,
	 * and which options menu is inflated.
	 */
	private Boolean editMode = false;
	/**
	 * Position of the edited item in getMonitoredItems(0). initGUI reads it when filling the form
	 * and editMonitor reads it again when saving.
	 */
	private int editItem;
	

	/**
	 * The database objects are created before initGUI because in edit mode initGUI reads the
	 * monitored item while it builds the form.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		savedItemsHandler = new SQLHandler(this);
		sqlInOut = new SQLInputOutput(savedItemsHandler);
		// Both extras are read before initGUI, since the form is filled differently in edit mode.
		editMode = getIntent().getBooleanExtra(EDITMODE, false);
		editItem = getIntent().getIntExtra(EDITITEM, 0);

		initGUI();
	}
	/**
	 * Inflates and wires all controls, then fills them from one of two sources: the stored
	 * monitored item in edit mode, or the latest saved search otherwise. onConfigurationChanged
	 * calls it again, so it must cope with fields that are already set.
	 */
	private void initGUI(){
		buildGUI();
		if (editMode) {
			Log.d(TAG, "Edit item ID: " + editItem);
			// Each stored item is a String array. As used here and in editMonitor, index 0 holds
			// the search address, index 2 the notification flag string, and index 4 the item name.
			String[] item = sqlInOut.getMonitoredItems(0).get(
					editItem);
			String httpAddress = item[0];
			String isMonitored = item[2];
			String name = item[4];
			// The form fields are filled before the notification boxes are built. buildGUIEditMode
			// only handles the monitor checkboxes and does not touch the search controls.
			editParametres(httpAddress, name);
			buildGUIEditMode(isMonitored);
			// In edit mode the search button is replaced by the save button, whose click runs
			// editMonitor instead of a search.
			searchButton.setVisibility(GONE);
			saveButton.setVisibility(VISIBLE);
		} else {
			// When this returns null, the form keeps the defaults from buildGUI. That means no
			// category sections are shown until the type spinner's selection callback runs
			// itemTypeAction.
			String httpAddress = Prefs.getLatestSearch(this);
			if (httpAddress != null) {
				editParametres(httpAddress, null);
			}
			// The name row and the save button only apply to editing a monitored item.
			blocket_linearLayoutEditName.setVisibility(GONE);
			saveButton.setVisibility(GONE);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	/**
	 * Every time the activity comes back to the foreground it registers itself again through
	 * onResumeRestart.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		onResumeRestart();
	}

	@Override
	public void onRestart() {
		super.onRestart();
		Log.d(TAG, "onRestart");

	}

	/**
	 * An edit-mode screen is a standalone activity and simply closes. Otherwise
	 * TabedView.self.goToPrevious(0) is tried first, and the activity finishes only when that call
	 * returns false.
	 */
	@Override
	public void onBackPressed() {
		Log.d(TAG, "onBackPressed Called");
		if (editMode) {
			finish();
		} else {
			if (!TabedView.self.goToPrevious(0)) {
				finish();
			}
		}
	}

	private void onResumeRestart() {
		// Delegates to TabedView.self.addToActivityList, which runs on every onResume.
		TabedView.self.addToActivityList();
	}

	/**
	 * Rebuilds the whole form after a configuration change. The current choices are first turned
	 * into an address and stored under OPT_LATESTSEARCH, then both caches are reset and initGUI
	 * inflates the layout again. Outside edit mode, initGUI reads the latest search back through
	 * Prefs.getLatestSearch, so the user's choices are carried over to the new views.
	 */
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Save latest info.
		String infoString = getGeneratedHttpAddress();
		savePersonal(infoString);
		// The fresh spinners have no adapters and no sections shown. With the old cached
		// positions, itemTypeAction and setAngransande would return early and the form would stay
		// empty.
		OLDTYPE=-1;
		OLDREGION=-1;
		initGUI();
		

	}

	/**
	 * Reads a search address back into the form. Each parameter is found by splitting on "key="
	 * and taking element [1] up to the next "&". split takes a regex and matches the key text
	 * anywhere, so the value after its first occurrence is used. A missing key throws
	 * ArrayIndexOutOfBoundsException and a non-number throws NumberFormatException; both are
	 * caught and the default is kept. Every selection is clamped to the range 0..count-1, so -1
	 * becomes 0.
	 */
	private void editParametres(String httpAddress, String name) {
		// name is null outside edit mode. The stored name is turned into display text by
		// ShowResult.getMonitorItemString before it goes into the field.
		if (name != null) {
			blocket_EditNameField.setText(ShowResult.getMonitorItemString(name,
					getApplicationContext()));
		}

		Log.d(TAG, "editPar: " + httpAddress);
		String searchWord = "";
		String buySell = "";
		String type = "";
		// -1 marks a value not found in the address. The later clamp turns it into the first
		// spinner entry, and the switches simply ignore it.
		int angransande = -1;
		int regionNumber = -1;
		int priceFrom = -1, priceTo = -1;
		int yearFrom = -1, yearTo = -1, mileFrom = -1, mileTo = -1;
		int carType = -1, nuevo = -1;
		// The area and land values start at 0 instead of -1, so the Locales branch maps an absent
		// area to position 1.
		int CasaAreaFrom = 0, CasaAreaTo = 0;
		int CasaRoomsFrom = -1, CasaRoomsTo = -1;
		int CasaTerrFrom = 0, CasaTerrTo = 0;
		int trabajoType = 0, trabajoRadioButtons = 0;
		int cursoMainType = 0;
		int cursoSubType[] = null;
		int serviciosType = 0;
		try {
			// The search text follows either "q=" or the encoded "ctl00%24cph%24w=" key, whichever
			// comes first. For example, "...?q=bici+roja&ca=..." yields "bici+roja", which is
			// turned into spaces before it is shown.
			searchWord = httpAddress.split("q=|&ctl00%24cph%24w=")[1].split("&")[0];
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		try {
			// One-letter code. It is compared against a, s, u, k and h near the end of this method
			// to pick a buy/sell radio button.
			buySell = httpAddress.split("st=")[1].split("&")[0];
		} catch (ArrayIndexOutOfBoundsException e) {
		}

		try {
			// Raw number for the neighbouring-area choice. The switch below maps it to a spinner
			// position.
			angransande = Integer.valueOf(httpAddress.split("w=")[1].split("&")[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}

		try {
			// The region value ends at either "&" or "_". For example, "ca=28_s&..." gives 28,
			// which is then looked up in Variables.region.
			regionNumber = Integer
					.valueOf(httpAddress.split("ca=")[1].split("&|_")[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}
		try {
			// The price parameters are used directly as spinner positions. They are applied only
			// after the category has installed its price adapters.
			priceFrom = Integer.valueOf(httpAddress.split("ps=")[1].split("&")[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}
		try {
			priceTo = Integer.valueOf(httpAddress.split("pe=")[1].split("&")[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}
		// BIL
		try {
			// Car year and mileage values are also spinner positions. Only the year-from value is
			// shifted by one when applied.
			yearFrom = Integer.valueOf(httpAddress.split("rs=")[1].split("&")[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}

		try {
			yearTo = Integer.valueOf(httpAddress.split("re=")[1].split("&")[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}

		try {
			mileFrom = Integer.valueOf(httpAddress.split("ms=")[1].split("&")[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}

		try {
			mileTo = Integer.valueOf(httpAddress.split("me=")[1].split("&")[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}
		try {
			carType = Integer.valueOf(httpAddress.split("mc=")[1].split("&")[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}

		try {
			nuevo = Integer.valueOf(httpAddress.split("pn=")[1].split("&")[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}
		// BOSTAD
		try {
			// Turns the stored area value into a position in the area spinner. A value of 260 or
			// more gives n/10-2, 40 to 259 gives n/10-1, and smaller values give n/10. For
			// example, 300 becomes 28, 60 becomes 5 and 30 becomes 3.
			CasaAreaFrom = Integer.valueOf(httpAddress.split("ss=")[1].split("&")[0]);
			if (CasaAreaFrom >= 260)
				CasaAreaFrom = (CasaAreaFrom / 10) - 2;
			else if (CasaAreaFrom >= 40)
				CasaAreaFrom = (CasaAreaFrom / 10) - 1;
			else
				CasaAreaFrom = (CasaAreaFrom / 10);
			
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}
		

		try {
			// The upper area bound goes through the same three-step conversion as the lower bound.
			CasaAreaTo = Integer.valueOf(httpAddress.split("se=")[1].split("&")[0]);
			if (CasaAreaTo >= 260)
				CasaAreaTo = (CasaAreaTo / 10) - 2;
			else if (CasaAreaTo >= 40)
				CasaAreaTo = (CasaAreaTo / 10) - 1;
			else
				CasaAreaTo = (CasaAreaTo / 10);
			
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}

		try {
			// The room spinners start one entry before the first room count, so a stored 2 selects
			// position 3. An absent value stays -1 and clamps to 0.
			CasaRoomsFrom = Integer.valueOf(httpAddress.split("rrs=")[1].split("&")[0])+1;
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}
		try {
			CasaRoomsTo = Integer.valueOf(httpAddress.split("rre=")[1].split("&")[0])+1;
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}
		try {
			CasaTerrFrom = Integer.valueOf(httpAddress.split("ls=")[1].split("&")[0])/10;
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}
		try {
			CasaTerrTo = Integer.valueOf(httpAddress.split("le=")[1].split("&")[0])/10;
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}
		// TRABAJO
		try {
			// Index of the job category spinner. It is applied only when the matched category is
			// Trabajo.
			trabajoType = Integer.valueOf(httpAddress.split("sc=")[1].split("&")[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}
		try {
			// 0, 1 and 2 select the all, offers and demands radio buttons. Any other value leaves
			// them as they are.
			trabajoRadioButtons = Integer.valueOf(httpAddress.split("typ=")[1]
					.split("&")[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}
		// Cursos
		try {
			// The course main category is shifted by one when applied, so 0 selects the second
			// spinner entry.
			cursoMainType = Integer.valueOf(httpAddress.split("fc=")[1].split("&")[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}
		// Servicios
		try {
			// Position in the professional services spinner. It is used only for
			// Servicios_Profesionales.
			serviciosType = Integer.valueOf(httpAddress.split("sb=")[1].split("&")[0]);
		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}

		try {
			// Collects every "&en<code>=" parameter. For example, "...&en3=1&en7=1" splits into
			// three pieces, so the array gets length 2 and holds 3 and 7. With no "&en", the array
			// is empty rather than null. A piece that is not a number stops the loop, and the
			// remaining entries stay 0, which no checkbox case uses.
			cursoSubType = new int[httpAddress.split("&en").length - 1];
			for (int i = 0; i < cursoSubType.length; i++) {
				cursoSubType[i] = Integer.valueOf(httpAddress.split("&en")[i + 1]
						.split("=")[0]);
			}

		} catch (ArrayIndexOutOfBoundsException e) {
		} catch (NumberFormatException e) {
		}

		// The combined patterns are tested before the single "&od=" ones because "&od=1" also
		// matches inside "&sp=1&od=1". The matches select sort positions 3, 2, 1 and 0. When
		// nothing matches, the spinner keeps its current position.
		if (Pattern.compile("&sp=1&od=1").matcher(httpAddress).find()) {
			dropbox_NewOrPrice
					.setSelection(Math.max(
							0,
							Math.min(dropbox_NewOrPrice.getCount() - 1, 3)));
		} else if (Pattern.compile("&sp=1&od=2").matcher(httpAddress).find()) {
			dropbox_NewOrPrice
					.setSelection(Math.max(
							0,
							Math.min(dropbox_NewOrPrice.getCount() - 1, 2)));
		} else if (Pattern.compile("&od=2").matcher(httpAddress).find()) {
			dropbox_NewOrPrice
					.setSelection(Math.max(
							0,
							Math.min(dropbox_NewOrPrice.getCount() - 1, 1)));
		} else if (Pattern.compile("&od=1").matcher(httpAddress).find()) {
			dropbox_NewOrPrice
					.setSelection(Math.max(
							0,
							Math.min(dropbox_NewOrPrice.getCount() - 1, 0)));
		}

		// Variables.region maps each region spinner position to its code, so this searches for the
		// position whose code matches the parsed number. setAngransande runs right away so that
		// the neighbouring-area spinner has the region's adapter before its selection is set just
		// below.
		for (int i = 0; i < Variables.region.length; i++) {
			if (Variables.region[i] == regionNumber) {
				dropbox_region.setSelection(Math.max(0,
						Math.min(dropbox_region.getCount() - 1, i)));
				setAngransande();
				break;
			}
		}

		// Maps the parsed value to a spinner position: 1 to 0, 2 to 1, 3 to 3 and 4 to 2. Any
		// other value, including an absent -1, leaves the current selection.
		switch (angransande) {
		case 1:
			dropbox_angransande.setSelection(Math.max(0,
					Math.min(dropbox_angransande.getCount() - 1, 0)));
			break;
		case 2:
			dropbox_angransande.setSelection(Math.max(0,
					Math.min(dropbox_angransande.getCount() - 1, 1)));
			break;
		case 3:
			dropbox_angransande.setSelection(Math.max(0,
					Math.min(dropbox_angransande.getCount() - 1, 3)));
			break;
		case 4:
			dropbox_angransande.setSelection(Math.max(0,
					Math.min(dropbox_angransande.getCount() - 1, 2)));
			break;
		}

		if (Pattern.compile("http://trabajo.segundamano.es").matcher(httpAddress).find()) {
			type = "trabajo";
		} else {
			try {
				type = httpAddress.split("/")[4];
			} catch (ArrayIndexOutOfBoundsException e) {
			}
		}
		// Finds the category label whose normalised form equals the parsed type. "--" separator
		// entries are compared unchanged. On a match, the spinner is set and itemTypeAction shows
		// that category's sections and price adapters before their sub-fields are filled. Because
		// OLDTYPE is then up to date, the later onItemSelected callback does not rebuild the
		// sections and wipe these values.
		for (int i = 0; i < dropbox_type.getCount(); i++) {

			String categori = (String) dropbox_type.getItemAtPosition(i);

			if (!categori.equals("--"))
				categori = GenerateSearchString.replaceChars(categori);

			if (type.equals(categori)) {

				dropbox_type.setSelection(Math.max(0,
						Math.min(dropbox_type.getCount() - 1, i)));
				itemTypeAction();
				// The switch is on the list index, which equals the category constants only as
				// long as the category array keeps the order of those constants.
				switch (i) {

				case Pisos:
					// Flats get rooms, area and the new-building box. nuevo comes from "pn=", the
					// same key the car section uses.
					dropbox_CasaHabFrom.setSelection(Math.max(0,
							Math.min(dropbox_CasaHabFrom.getCount() - 1,
									CasaRoomsFrom)));
					dropbox_CasaHabTo.setSelection(Math.max(0,
							Math.min(dropbox_CasaHabTo.getCount() - 1,
									CasaRoomsTo)));
					Log.d(TAG, "M2 FROM: "+ CasaAreaFrom);
					Log.d(TAG, "M2 TO: "+ CasaAreaTo);
					dropbox_CasaM2From.setSelection(Math.max(0,
							Math.min(dropbox_CasaM2From.getCount() - 1,
									CasaAreaFrom)));
					dropbox_CasaM2To.setSelection(Math.max(0, Math.min(
							dropbox_CasaM2To.getCount() - 1, CasaAreaTo)));
					if (nuevo == 1) {
						checkbox_CasaObra.setChecked(true);
					}
					break;
				case Casas_y_chalés:
					dropbox_CasaHabFrom.setSelection(Math.max(0,
							Math.min(dropbox_CasaHabFrom.getCount() - 1,
									CasaRoomsFrom)));
					dropbox_CasaHabTo.setSelection(Math.max(0,
							Math.min(dropbox_CasaHabTo.getCount() - 1,
									CasaRoomsTo)));
					dropbox_CasaM2From.setSelection(Math.max(0,
							Math.min(dropbox_CasaM2From.getCount() - 1,
									CasaAreaFrom)));
					dropbox_CasaM2To.setSelection(Math.max(0, Math.min(
							dropbox_CasaM2To.getCount() - 1, CasaAreaTo)));
					dropbox_CasaTerrFrom.setSelection(Math.max(0, Math.min(
							dropbox_CasaTerrFrom.getCount() - 1, CasaTerrFrom)));
					dropbox_CasaTerrTo.setSelection(Math.max(0, Math.min(
							dropbox_CasaTerrTo.getCount() - 1, CasaTerrTo)));
					if (nuevo == 1) {
						checkbox_CasaObra.setChecked(true);
					}
					break;
				case Garajes_y_trasteros:
					dropbox_CasaM2From.setSelection(Math.max(0,
							Math.min(dropbox_CasaM2From.getCount() - 1,
									CasaAreaFrom)));
					dropbox_CasaM2To.setSelection(Math.max(0, Math.min(
							dropbox_CasaM2To.getCount() - 1, CasaAreaTo)));
					break;
				case Terrenos_y_fincas_rústicas:
					dropbox_CasaTerrFrom.setSelection(Math.max(0, Math.min(
							dropbox_CasaTerrFrom.getCount() - 1, CasaTerrFrom)));
					dropbox_CasaTerrTo.setSelection(Math.max(0, Math.min(
							dropbox_CasaTerrTo.getCount() - 1, CasaTerrTo)));
					break;
				// The raw area value is read again because this category uses its own spinner. The
				// earlier conversion already changed CasaAreaFrom and CasaAreaTo. If the key is
				// missing here, the converted value from above is kept.
				case Locales__oficinas_y_naves:
					try {
						CasaAreaFrom = Integer.valueOf(httpAddress.split("ss=")[1]
								.split("&")[0]);
					} catch (ArrayIndexOutOfBoundsException e) {
					} catch (NumberFormatException e) {
					}

					try {
						CasaAreaTo = Integer.valueOf(httpAddress.split("se=")[1]
								.split("&")[0]);
					} catch (ArrayIndexOutOfBoundsException e) {
					} catch (NumberFormatException e) {
					}

					// Maps exact stored values to positions in the local-premises spinner. For
					// example, 240 selects position 3. A value not listed passes through unchanged
					// and is then clamped to the spinner's last entry.
					switch (CasaAreaFrom) {
					case 0:
						CasaAreaFrom = 1;
						break;
					case 110:
						CasaAreaFrom = 2;
						break;
					case 240:
						CasaAreaFrom = 3;
						break;
					case 310:
						CasaAreaFrom = 4;
						break;
					case 320:
						CasaAreaFrom = 5;
						break;
					case 330:
						CasaAreaFrom = 6;
						break;
					case 340:
						CasaAreaFrom = 7;
						break;
					}
					switch (CasaAreaTo) {
					case 0:
						CasaAreaTo = 1;
						break;
					case 110:
						CasaAreaTo = 2;
						break;
					case 240:
						CasaAreaTo = 3;
						break;
					case 310:
						CasaAreaTo = 4;
						break;
					case 320:
						CasaAreaTo = 5;
						break;
					case 330:
						CasaAreaTo = 6;
						break;
					case 340:
						CasaAreaTo = 7;
						break;
					}
					dropbox_CasaM2LocalesFrom.setSelection(Math.max(0,
							Math.min(dropbox_CasaM2LocalesFrom.getCount() - 1,
									CasaAreaFrom)));
					dropbox_CasaM2LocalesTo.setSelection(Math.max(0, Math.min(
							dropbox_CasaM2LocalesTo.getCount() - 1, CasaAreaTo)));
					break;
				case Alquiler_de_vacaciones_y_apartamentos:
					dropbox_CasaHabFrom.setSelection(Math.max(0,
							Math.min(dropbox_CasaHabFrom.getCount() - 1,
									CasaRoomsFrom)));
					dropbox_CasaHabTo.setSelection(Math.max(0,
							Math.min(dropbox_CasaHabTo.getCount() - 1,
									CasaRoomsTo)));
					dropbox_CasaM2From.setSelection(Math.max(0,
							Math.min(dropbox_CasaM2From.getCount() - 1,
									CasaAreaFrom)));
					dropbox_CasaM2To.setSelection(Math.max(0, Math.min(
							dropbox_CasaM2To.getCount() - 1, CasaAreaTo)));
					break;
				case Pisos_Compartidos_y_habitaciones:
					dropbox_CasaHabFrom.setSelection(Math.max(0,
							Math.min(dropbox_CasaHabFrom.getCount() - 1,
									CasaRoomsFrom)));
					dropbox_CasaHabTo.setSelection(Math.max(0,
							Math.min(dropbox_CasaHabTo.getCount() - 1,
									CasaRoomsTo)));
					dropbox_CasaM2From.setSelection(Math.max(0,
							Math.min(dropbox_CasaM2From.getCount() - 1,
									CasaAreaFrom)));
					dropbox_CasaM2To.setSelection(Math.max(0, Math.min(
							dropbox_CasaM2To.getCount() - 1, CasaAreaTo)));
					break;
				case Casas_Rurales:
					dropbox_CasaHabFrom.setSelection(Math.max(0,
							Math.min(dropbox_CasaHabFrom.getCount() - 1,
									CasaRoomsFrom)));
					dropbox_CasaHabTo.setSelection(Math.max(0,
							Math.min(dropbox_CasaHabTo.getCount() - 1,
									CasaRoomsTo)));
					dropbox_CasaM2From.setSelection(Math.max(0,
							Math.min(dropbox_CasaM2From.getCount() - 1,
									CasaAreaFrom)));
					dropbox_CasaM2To.setSelection(Math.max(0, Math.min(
							dropbox_CasaM2To.getCount() - 1, CasaAreaTo)));
					break;

				case Coches:
					// Only the lower year bound is shifted by one, so an absent -1 becomes
					// position 0 and a stored 4 selects position 5.
					dropbox_CarYearFrom.setSelection(Math.max(0,
							Math.min(dropbox_CarYearFrom.getCount() - 1,
									yearFrom + 1)));
					dropbox_CarYearTo
							.setSelection(Math.max(
									0,
									Math.min(dropbox_CarYearTo.getCount() - 1,
											yearTo)));
					dropbox_CarMileFrom.setSelection(Math.max(0, Math.min(
							dropbox_CarMileFrom.getCount() - 1, mileFrom)));
					dropbox_CarMileTo.setSelection(Math.max(0,
							Math.min(dropbox_CarMileTo.getCount() - 1, mileTo)));
					// The brand code is mapped back to a spinner position through
					// Variables.carType, in the same way regions use Variables.region. An unknown
					// code leaves the brand spinner unchanged.
					for (int j = 0; j < Variables.carType.length; j++) {
						if (Variables.carType[j] == carType) {
							dropbox_CarBrand.setSelection(Math.max(0, Math
									.min(dropbox_CarBrand.getCount() - 1, j)));
							break;
						}
					}
					if (nuevo == 1) {
						checkbox_CarNuevo.setChecked(true);
					}
					break;
				// Unlike the other categories, the job category spinner takes the stored number
				// directly as its position.
				case Trabajo:
					blocket_dropboxTrabajo.setSelection(Math.max(0, Math.min(
							blocket_dropboxTrabajo.getCount() - 1, trabajoType)));

					switch (trabajoRadioButtons) {
					case 0:
						radioButton_TrabajoTodos.setChecked(true);
						break;
					case 1:
						radioButton_TrabajoOfertas.setChecked(true);
						break;
					case 2:
						radioButton_TrabajoDemandas.setChecked(true);
						break;
					}
					// A parsed region code of 0 ticks the whole-country box. An address with no
					// region gives -1 and leaves the box unticked.
					if (regionNumber == 0) {
						checkBox_TrabajoTodaEspania.setChecked(true);
					}
					break;
				case Cursos_y_formación:
					// The course main type is shifted by one, and each collected "&en" code from 1
					// to 8 ticks one subject box. The order of the boxes matches the indexes 1 to
					// 8 that getCursos writes.
					blocket_dropboxCursosYFormacion.setSelection(Math.max(0,
							Math.min(blocket_dropboxCursosYFormacion
									.getCount() - 1, cursoMainType + 1)));
					if (cursoSubType != null) {
						for (int j = 0; j < cursoSubType.length; j++) {
							switch (cursoSubType[j]) {
							case 1:
								checkBox_Salud.setChecked(true);
								break;
							case 2:
								checkBox_Empleo.setChecked(true);
								break;
							case 3:
								checkBox_Servicios.setChecked(true);
								break;
							case 4:
								checkBox_Informática.setChecked(true);
								break;
							case 5:
								checkBox_Economía.setChecked(true);
								break;
							case 6:
								checkBox_Clases.setChecked(true);
								break;
							case 7:
								checkBox_Idiomas.setChecked(true);
								break;
							case 8:
								checkBox_Otros.setChecked(true);
								break;
							}
						}
					}
					break;
				case Servicios_Profesionales:
					dropbox_Servicios.setSelection(Math.max(0,
							Math.min(dropbox_Servicios.getCount() - 1,
									serviciosType)));
					break;
				}

			} else if (i == dropbox_type.getCount() - 1) {
				itemTypeAction();
			}
		}

		Log.d(TAG, "buySell: " + buySell);
		// Each one-letter code checks one radio button; s and k mean selling and buying where those
		// buttons are shown, and offering and seeking elsewhere. A code that is empty or not listed
		// leaves the choice made by setBuySellVisibility.
		if (buySell.equals("a")) {
			radioButton_todo.setChecked(true);
		} else if (buySell.equals("s") && radioButton_Se_Vende.getVisibility() == VISIBLE) {
			radioButton_Se_Vende.setChecked(true);
		} else if (buySell.equals("u")) {
			radioButton_Se_Alquila.setChecked(true);
		} else if (buySell.equals("k") && radioButton_Se_Compra.getVisibility() == VISIBLE) {
			radioButton_Se_Compra.setChecked(true);

			Log.d(TAG, "SETTING K:");
		} else if (buySell.equals("h")) {
			radioButton_Se_Busca_Alquiler.setChecked(true);
		} else if (buySell.equals("s")) {
			radioButton_Se_Ofrece.setChecked(true);
		} else if (buySell.equals("k")) {
			radioButton_Se_Busca.setChecked(true);
		}
		// Prices are applied after the category loop and the buy/sell buttons, because
		// itemTypeAction and onCheckedChanged install new price adapters, and those would discard
		// any earlier selection.
		dropbox_PriceFrom.setSelection(Math.max(0,
				Math.min(dropbox_PriceFrom.getCount() - 1, priceFrom)));
		dropbox_PriceTo.setSelection(Math.max(0,
				Math.min(dropbox_PriceTo.getCount() - 1, priceTo)));

		Log.d(TAG, "searchWord: " + searchWord);
		// Only "+" and "%20" are turned into spaces. Any other percent escape is shown as it
		// stands.
		searchWord = searchWord.replaceAll("\\+|%20", " ");
		actw.setText(searchWord);
	}

	/**
	 * Wires the notification checkboxes of edit mode and loads them from the stored flag string.
	 * The listeners keep one rule: the master box chOn is on only while at least one channel
	 * (chAnd, email or SMS) is on, and vibrate and sound are usable only while chAnd is on.
	 */
	private void buildGUIEditMode(String isMonitored) {
		chOn = (CheckBox) findViewById(R.id.blocket_checkboxOnOrOff);
		chCont = (CheckBox) findViewById(R.id.blocket_checkboxCont);
		chAnd = (CheckBox) findViewById(R.id.blocket_checkboxAnd);
		chVib = (CheckBox) findViewById(R.id.blocket_checkboxVib);
		chSound = (CheckBox) findViewById(R.id.blocket_checkboxSound);
		chEmail = (CheckBox) findViewById(R.id.blocket_checkboxEmail);
		chSMS = (CheckBox) findViewById(R.id.blocket_checkboxSms);

		// Turning the master box on enables every option and, if no channel is checked, checks
		// chAnd so that an active monitor always has a channel. Turning it off disables all
		// options without clearing them.
		chOn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == false) {
					chAnd.setEnabled(false);
					chCont.setEnabled(false);
					chVib.setEnabled(false);
					chSound.setEnabled(false);
					chEmail.setEnabled(false);
					chSMS.setEnabled(false);
				} else {
					chAnd.setEnabled(true);
					chCont.setEnabled(true);
					chVib.setEnabled(true);
					chSound.setEnabled(true);
					chEmail.setEnabled(true);
					chSMS.setEnabled(true);
					if (chEmail.isChecked() == false
							&& chSMS.isChecked() == false
							&& chAnd.isChecked() == false) {
						chAnd.setChecked(true);
					}
				}
			}

		});

		// Vibrate and sound depend on chAnd. Unchecking chAnd while email and SMS are also off
		// turns the master box off, and the master listener then disables everything.
		chAnd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == false) {
					chSound.setEnabled(false);
					chVib.setEnabled(false);
					if (chSMS.isChecked() == false
							&& chEmail.isChecked() == false) {
						chOn.setChecked(false);
					}
				} else {
					chSound.setEnabled(true);
					chVib.setEnabled(true);
				}
			}

		});
		// Checking email opens the address dialog only while the stored address still equals the
		// default placeholder string resource. Unchecking the last active channel turns the master
		// box off.
		chEmail.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					String emailAddress = Prefs
							.getNotificationEmailAddress(getApplicationContext());
					Log.d(TAG, emailAddress);
					if (emailAddress.equals(getApplicationContext().getString(
							R.string.message_deafultEmail))) {
						enterYourEmail();
					}
				} else if (isChecked == false && chSMS.isChecked() == false
						&& chAnd.isChecked() == false) {
					chOn.setChecked(false);
				}
			}

		});
		// Checking SMS always shows the upgrade dialog and unchecks the box again. That inner
		// setChecked(false) runs this listener once more, and if email and chAnd are both off it
		// turns the master box off.
		chSMS.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if (isChecked == true) {
					String smsNumber = Prefs
							.getNotificationSMSNumber(getApplicationContext());
					Log.d(TAG, smsNumber);
					doYouWannaHaveProMessage();
					chSMS.setChecked(false);
				} else if (isChecked == false && chEmail.isChecked() == false
						&& chAnd.isChecked() == false) {
					chOn.setChecked(false);
				}
			}

		});
		try {
			// Parses the format that editMonitor builds, for example "true#@1@1@0@0@1@0".
			// split("#") gives "true", and split("@") gives "true#" and then the flags for cont,
			// chAnd, email, SMS, vibrate and sound at indexes 1 to 6. The listeners are already
			// attached, so each state change made here runs them as well; chOn is set last so
			// that loading the channel boxes cannot turn the master box off.
			chCont.setChecked(isMonitored.split("@")[1].equals("1"));
			chAnd.setChecked(isMonitored.split("@")[2].equals("1"));
			chEmail.setChecked(isMonitored.split("@")[3].equals("1"));
			chSMS.setChecked(isMonitored.split("@")[4].equals("1"));
			chVib.setChecked(isMonitored.split("@")[5].equals("1"));
			chSound.setChecked(isMonitored.split("@")[6].equals("1"));
			chOn.setChecked(isMonitored.split("#")[0].equals("true"));

		} catch (ArrayIndexOutOfBoundsException e) {
			// A string without enough "@" fields holds only "true" or "false". The channel options
			// then come from the notification defaults in Prefs.
			chCont.setChecked(Prefs.getNotificationCont(this));
			chAnd.setChecked(Prefs.getNotificationOn(this));
			chEmail.setChecked(Prefs.getNotificationEmail(this));
			chSMS.setChecked(Prefs.getNotificationSMS(this));
			chVib.setChecked(Prefs.getNotificationVibrate(this));
			chSound.setChecked(Prefs.getNotificationSound(this));
			chOn.setChecked(isMonitored.equals("true"));

		}

		/* Check if device has feature */
		try {
			// The SMS box is hidden on devices without telephony. A VerifyError raised by
			// FeatureAvailable is swallowed and the box stays visible.
			if (FeatureAvailable.isFeatureAvailable(this,
					PackageManager.FEATURE_TELEPHONY) == false) {
				chSMS.setVisibility(GONE);
			}
		} catch (VerifyError e) {
		}

		// A CompoundButton only calls its listener when its state actually changes. A box that
		// stayed at its default unchecked state never ran the disabling code, so the enabled
		// states are set here directly.
		if (chOn.isChecked() == false) {
			chAnd.setEnabled(false);
			chCont.setEnabled(false);
			chVib.setEnabled(false);
			chSound.setEnabled(false);
			chEmail.setEnabled(false);
			chSMS.setEnabled(false);
		}
		if (chAnd.isChecked() == false) {
			chVib.setEnabled(false);
			chSound.setEnabled(false);
		}
	}

	/**
	 * Asks for a notification email address. On OK a valid address is saved under
	 * NOTIFICATIONEMAILADDRESS. An invalid one shows a message, resets the address through
	 * Prefs.deafultEmail and unchecks the email box, which can turn the master box off through its
	 * listener. Cancelling the dialog leaves the box checked.
	 */
	private void enterYourEmail() {
		FrameLayout fl = new FrameLayout(this);

		LinearLayout lMain = new LinearLayout(this);
		final EditText input = new EditText(this);
		TextView tv = new TextView(this);
		lMain.setOrientation(LinearLayout.VERTICAL);
		// The FrameLayout wrapper holds the vertical text and input pair at full width as the
		// dialog's single custom view.
		fl.addView(lMain, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		lMain.addView(tv);
		lMain.addView(input);
		tv.setText(getString(R.string.message_youCanEnterEmailAgain));
		AlertDialog.Builder alert = new AlertDialog.Builder(this)
				.setView(fl)
				.setTitle(getString(R.string.prefs_notificationEmailAddress))
				.setPositiveButton(getString(R.string.message_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								d.dismiss();

								if (Prefs.isEmailValid(input.getText()
										.toString())) {
									SharedPreferences prefs = PreferenceManager
											.getDefaultSharedPreferences(getApplicationContext());
									SharedPreferences.Editor editor = prefs
											.edit();
									editor.putString(
											Prefs.OPT_NOTIFICATIONEMAILADDRESS,
											input.getText().toString());
									// commit writes synchronously, so the new address is stored
									// before the dialog's click handler returns.
									editor.commit();
								} else {
									printMessage(
											0,
											getApplicationContext()
													.getString(
															R.string.message_enterEmail),
											null);
									Prefs.deafultEmail(getApplicationContext());
									chEmail.setChecked(false);
								}

							}
						});
		alert.create().show();
	}

	/**
	 * Asks for an SMS number, but only after the SMS warning has been acknowledged. Until
	 * Prefs.getSMSWarningMessage returns true, the warning dialog is shown instead. A valid number
	 * is saved under NOTIFICATIONSMSNUMBER. An invalid one resets the number through
	 * Prefs.deafultSMS and unchecks SMS.
	 */
	private void enterYourNumber() {

		if (Prefs.getSMSWarningMessage(this) == false) {
			smsWarningMessage();
		} else {
			FrameLayout fl = new FrameLayout(this);

			LinearLayout lMain = new LinearLayout(this);

			final EditText input = new EditText(this);
			TextView tv = new TextView(this);
			lMain.setOrientation(LinearLayout.VERTICAL);
			fl.addView(lMain, new FrameLayout.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			lMain.addView(tv);
			lMain.addView(input);

			tv.setText(getString(R.string.message_youCanEnterNumberAgain));
			AlertDialog.Builder alert = new AlertDialog.Builder(this)
					.setView(fl)
					.setTitle(getString(R.string.prefs_notificationSMSNumber))
					.setPositiveButton(getString(R.string.message_ok),
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface d,
										int which) {
									d.dismiss();

									if (Prefs.isSMSValid(input.getText()
											.toString())) {
										SharedPreferences prefs = PreferenceManager
												.getDefaultSharedPreferences(getApplicationContext());
										SharedPreferences.Editor editor = prefs
												.edit();
										editor.putString(
												Prefs.OPT_NOTIFICATIONSMSNUMBER,
												input.getText().toString());
										editor.commit();
									} else {
										printMessage(
												0,
												getApplicationContext()
														.getString(
																R.string.message_enterPhoneNumber),
												null);
										Prefs.deafultSMS(getApplicationContext());
										chSMS.setChecked(false);
									}
								}
							});
			alert.create().show();

		}
	}

	/**
	 * Shows the SMS warning with a confirmation box. OK with the box ticked stores
	 * SMSWARNINGMESSAGE as true and calls enterYourNumber again. OK without the tick unchecks SMS
	 * and shows a toast, so the number prompt is reached only after explicit confirmation.
	 */
	private void smsWarningMessage() {

		FrameLayout fl = new FrameLayout(this);

		LinearLayout lMain = new LinearLayout(this);
		TextView tv = new TextView(this);
		final CheckBox input = new CheckBox(this);
		lMain.addView(tv);
		lMain.addView(input);
		lMain.setOrientation(LinearLayout.VERTICAL);
		fl.addView(lMain, new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT));
		tv.setText(getString(R.string.message_SmsWarningText));
		input.setText(getString(R.string.message_SmsWarningCheckBox));
		AlertDialog.Builder alert = new AlertDialog.Builder(this)
				.setView(fl)
				.setTitle(getString(R.string.prefs_notificationSMSNumber))
				.setPositiveButton(getString(R.string.message_ok),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface d, int which) {
								if (input.isChecked() == true) {
									d.dismiss();
									SharedPreferences prefs = PreferenceManager
											.getDefaultSharedPreferences(getApplicationContext());
									SharedPreferences.Editor editor = prefs
											.edit();
									editor.putBoolean(
											Prefs.SMSWARNINGMESSAGE, true);
									editor.commit();
									enterYourNumber();
								} else {
									chSMS.setChecked(false);
									Toast toast = Toast
											.makeText(
													getApplicationContext(),
													getApplicationContext()
															.getString(
																	R.string.message_SmsWarningToast),
													Toast.LENGTH_LONG);
									toast.show();
								}
							}
						});
		alert.create().show();
	}

	/**
	 * Yes opens the URI from the market_linkPro string with ACTION_VIEW, and No does nothing. The
	 * SMS listener unchecks the box itself, whatever the answer.
	 */
	private void doYouWannaHaveProMessage() {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					Uri uri = Uri.parse(getString(R.string.market_linkPro));
					Intent i = new Intent(Intent.ACTION_VIEW, uri);
					startActivity(i);

					break;

				case DialogInterface.BUTTON_NEGATIVE:
					break;

				}
			}
		};
		String message = getString(R.string.message_getPro);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton(getString(R.string.message_yes),
						dialogClickListener)
				.setNegativeButton(getString(R.string.message_no),
						dialogClickListener).show();

	}

	// ## ALL GUI
	private void buildGUI() {

		// setContentView replaces the whole view tree, so every field is looked up again and each
		// listener re-attached on each call, including the call from onConfigurationChanged. The
		// neighbouring-area spinner gets no adapter here, since setAngransande installs one per
		// region. The price spinners get theirs from setPriceArray. allGone runs last, so only
		// itemTypeAction decides which sections are shown.
		setContentView(R.layout.showsearch);
		al = (LinearLayout) findViewById(R.id.blocket_ShowResultLinearLayout);
		sv = (ScrollView) findViewById(R.id.blocket_scrollView);
		
		// Edit mode
		actw = (AutoCompleteTextView) findViewById(R.id.blocket_searchfield);
		blocket_linearLayoutEditName = (LinearLayout) findViewById(R.id.blocket_linearLayoutEditMonitorParameters);
		blocket_EditNameField = (EditText) findViewById(R.id.blocket_editNameField);
		searchButton = (ImageButton) findViewById(R.id.blocket_searchbutton);
		searchButton.setOnClickListener(this);
		searchButton.setOnTouchListener(this);
		searchButton.setScaleType(ImageView.ScaleType.FIT_XY);

		saveButton = (ImageButton) findViewById(R.id.blocket_save);
		saveButton.setOnClickListener(this);
		saveButton.setOnTouchListener(this);
		saveButton.setScaleType(ImageView.ScaleType.FIT_XY);
		// This is the same view as actw. It only gets a click listener, and onClick ignores its id
		// through the default branch.
		AutoCompleteTextView searchField = (AutoCompleteTextView) findViewById(R.id.blocket_searchfield);
		searchField.setOnClickListener(this);

		// Spinners
		dropbox_region = (Spinner) findViewById(R.id.blocket_dropboxregion);

		// Selecting a region runs setAngransande through onItemSelected, which swaps the
		// neighbouring-area list to match that region.
		dropbox_region.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_region = ArrayAdapter
				.createFromResource(this, R.array.regionsArray,
						android.R.layout.simple_spinner_item);
		adapter_region
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		dropbox_region.setAdapter(adapter_region);

		// ## POSSIBLE AREAS
		dropbox_angransande = (Spinner) findViewById(R.id.blocket_dropboxangransande);

		dropbox_angransande.setOnItemSelectedListener(this);

		// ## CATEGORIES
		dropbox_type = (Spinner) findViewById(R.id.blocket_dropboxtype);

		// Selecting a category runs itemTypeAction through onItemSelected, which shows that
		// category's sections.
		dropbox_type.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_type = ArrayAdapter
				.createFromResource(this, R.array.typeArray,
						android.R.layout.simple_spinner_item);
		adapter_type
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		dropbox_type.setAdapter(adapter_type);

		// ## Sort order
		dropbox_NewOrPrice = (Spinner) findViewById(R.id.blocket_dropboxneworprice);
		dropbox_NewOrPrice.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_NewOrPrice = ArrayAdapter
				.createFromResource(this, R.array.blocket_neworpricearray,
						android.R.layout.simple_spinner_item);
		adapter_NewOrPrice
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		dropbox_NewOrPrice.setAdapter(adapter_NewOrPrice);
		
		// allGone hides this spinner and itemTypeAction never shows it again, but its position is
		// still passed to the generator and added to the info string.
		dropbox_ForetagPrivat = (Spinner) findViewById(R.id.blocket_dropboxforetagprivat);
		dropbox_ForetagPrivat.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_ForetagPrivat = ArrayAdapter
				.createFromResource(this, R.array.blocket_foretagprivat,
						android.R.layout.simple_spinner_item);
		adapter_ForetagPrivat
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		dropbox_ForetagPrivat.setAdapter(adapter_ForetagPrivat);
		

		// ## RADIOBUTTONS
		blocket_linearLayoutBuySell = (LinearLayout) findViewById(R.id.blocket_linearLayoutBuySell);
		radioButton_todo = (RadioButton) findViewById(R.id.radioButton_todo);
		radioButton_Se_Vende = (RadioButton) findViewById(R.id.radioButton_Se_Vende);
		radioButton_Se_Alquila = (RadioButton) findViewById(R.id.radioButton_Se_Alquila);
		radioButton_Se_Compra = (RadioButton) findViewById(R.id.radioButton_Se_Compra);
		radioButton_Se_Busca_Alquiler = (RadioButton) findViewById(R.id.radioButton_Se_Busca_Alquiler);
		radioButton_Se_Ofrece = (RadioButton) findViewById(R.id.radioButton_Se_Ofrece);
		radioButton_Se_Busca = (RadioButton) findViewById(R.id.radioButton_Se_Busca);
		// Every buy/sell radio button reports to onCheckedChanged, which shows or hides the price
		// section and swaps its lists depending on the chosen mode.
		radioButton_todo.setOnCheckedChangeListener(this);
		radioButton_Se_Vende.setOnCheckedChangeListener(this);
		radioButton_Se_Alquila.setOnCheckedChangeListener(this);
		radioButton_Se_Compra.setOnCheckedChangeListener(this);
		radioButton_Se_Busca_Alquiler.setOnCheckedChangeListener(this);
		radioButton_Se_Ofrece.setOnCheckedChangeListener(this);
		radioButton_Se_Busca.setOnCheckedChangeListener(this);

		// ### Checkboxes
		checkBox_TitleSearch = (CheckBox) findViewById(R.id.blocket_checkboxTitleSearch);
		// The title-only and urgent boxes are read directly by getTitleSearch and getUrgentSearch.
		// editParametres never restores them.
		checkBox_Urgent = (CheckBox) findViewById(R.id.blocket_checkboxUrgent);
		// ## SUBLAYOUT

		blocket_tableLayoutSubtype = (LinearLayout) findViewById(R.id.blocket_tableLayoutSubtype);

		// PRICE
		blocket_linearLayoutPrice = (LinearLayout) findViewById(R.id.blocket_linearLayoutPrice);

		// The price spinners get their adapters only from setPriceArray, because the list depends
		// on the category and the buy/sell mode.
		dropbox_PriceFrom = (Spinner) findViewById(R.id.blocket_dropboxPriceFrom);
		dropbox_PriceTo = (Spinner) findViewById(R.id.blocket_dropboxPriceTo);
		dropbox_PriceFrom.setOnItemSelectedListener(this);
		dropbox_PriceTo.setOnItemSelectedListener(this);

		// ## CAR
		blocket_linearLayoutCar = (LinearLayout) findViewById(R.id.blocket_linearLayoutCar);
		// The new-vehicle box is written as car[5] and restored from "pn=".
		checkbox_CarNuevo = (CheckBox) findViewById(R.id.blocket_checkboxCarNuevo);
		dropbox_CarBrand = (Spinner) findViewById(R.id.blocket_dropboxCarBrand);
		dropbox_CarBrand.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_CarBrand = ArrayAdapter
				.createFromResource(this, R.array.blocket_CarBrandarray,
						android.R.layout.simple_spinner_item);
		adapter_CarBrand
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropbox_CarBrand.setAdapter(adapter_CarBrand);

		dropbox_CarYearFrom = (Spinner) findViewById(R.id.blocket_dropboxCarYearFrom);
		dropbox_CarYearFrom.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_CarYearFrom = ArrayAdapter
				.createFromResource(this, R.array.blocket_CarYearFromarray,
						android.R.layout.simple_spinner_item);
		adapter_CarYearFrom
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropbox_CarYearFrom.setAdapter(adapter_CarYearFrom);

		dropbox_CarYearTo = (Spinner) findViewById(R.id.blocket_dropboxCarYearTo);
		dropbox_CarYearTo.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_CarYearTo = ArrayAdapter
				.createFromResource(this, R.array.blocket_CarYearToarray,
						android.R.layout.simple_spinner_item);
		adapter_CarYearTo
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropbox_CarYearTo.setAdapter(adapter_CarYearTo);

		dropbox_CarMileFrom = (Spinner) findViewById(R.id.blocket_dropboxCarMileFrom);
		dropbox_CarMileFrom.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_CarMileFrom = ArrayAdapter
				.createFromResource(this, R.array.blocket_CarMileFromarray,
						android.R.layout.simple_spinner_item);
		adapter_CarMileFrom
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropbox_CarMileFrom.setAdapter(adapter_CarMileFrom);

		dropbox_CarMileTo = (Spinner) findViewById(R.id.blocket_dropboxCarMileTo);
		dropbox_CarMileTo.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_CarMileTo = ArrayAdapter
				.createFromResource(this, R.array.blocket_CarMileToarray,
						android.R.layout.simple_spinner_item);
		adapter_CarMileTo
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropbox_CarMileTo.setAdapter(adapter_CarMileTo);

		// ## CASA
		blocket_linearLayoutCasa = (LinearLayout) findViewById(R.id.blocket_linearLayoutCasa);
		blocket_linearLayoutCasaHab = (LinearLayout) findViewById(R.id.blocket_linearLayoutCasaHab);
		blocket_linearLayoutCasaM2 = (LinearLayout) findViewById(R.id.blocket_linearLayoutCasaM2);
		blocket_linearLayoutCasaM2Locales = (LinearLayout) findViewById(R.id.blocket_linearLayoutCasaM2Locales);
		blocket_linearLayoutCasaTerr = (LinearLayout) findViewById(R.id.blocket_linearLayoutCasaTerr);
		// The new-building box is shown only for flats and houses and is written as casa[8].
		checkbox_CasaObra = (CheckBox) findViewById(R.id.blocket_checkboxCasaObra);
		dropbox_CasaHabFrom = (Spinner) findViewById(R.id.blocket_dropboxCasaHabFrom);
		dropbox_CasaHabFrom.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_CasaHabFrom = ArrayAdapter
				.createFromResource(this, R.array.blocket_CasaHabFrom,
						android.R.layout.simple_spinner_item);
		adapter_CasaHabFrom
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropbox_CasaHabFrom.setAdapter(adapter_CasaHabFrom);
		dropbox_CasaHabTo = (Spinner) findViewById(R.id.blocket_dropboxCasaHabTo);
		dropbox_CasaHabTo.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_CasaHabTo = ArrayAdapter
				.createFromResource(this, R.array.blocket_CasaHabTo,
						android.R.layout.simple_spinner_item);
		adapter_CasaHabTo
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropbox_CasaHabTo.setAdapter(adapter_CasaHabTo);

		dropbox_CasaM2From = (Spinner) findViewById(R.id.blocket_dropboxCasaM2From);
		dropbox_CasaM2From.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_CasaM2From = ArrayAdapter
				.createFromResource(this, R.array.blocket_CasaM2From,
						android.R.layout.simple_spinner_item);
		adapter_CasaM2From
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropbox_CasaM2From.setAdapter(adapter_CasaM2From);

		dropbox_CasaM2To = (Spinner) findViewById(R.id.blocket_dropboxCasaM2To);
		dropbox_CasaM2To.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_CasaM2To = ArrayAdapter
				.createFromResource(this, R.array.blocket_CasaM2To,
						android.R.layout.simple_spinner_item);
		adapter_CasaM2To
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropbox_CasaM2To.setAdapter(adapter_CasaM2To);

		dropbox_CasaM2LocalesFrom = (Spinner) findViewById(R.id.blocket_dropboxCasaM2LocalesFrom);
		dropbox_CasaM2LocalesFrom.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_CasaM2LocalesFrom = ArrayAdapter
				.createFromResource(this, R.array.blocket_CasaM2LocalesFrom,
						android.R.layout.simple_spinner_item);
		adapter_CasaM2LocalesFrom
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropbox_CasaM2LocalesFrom.setAdapter(adapter_CasaM2LocalesFrom);

		dropbox_CasaM2LocalesTo = (Spinner) findViewById(R.id.blocket_dropboxCasaM2LocalesTo);
		dropbox_CasaM2LocalesTo.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_CasaM2LocalesTo = ArrayAdapter
				.createFromResource(this, R.array.blocket_CasaM2LocalesTo,
						android.R.layout.simple_spinner_item);
		adapter_CasaM2LocalesTo
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropbox_CasaM2LocalesTo.setAdapter(adapter_CasaM2LocalesTo);

		dropbox_CasaTerrFrom = (Spinner) findViewById(R.id.blocket_dropboxCasaTerrFrom);
		dropbox_CasaTerrFrom.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_CasaTerrFrom = ArrayAdapter
				.createFromResource(this, R.array.blocket_CasaTerrFrom,
						android.R.layout.simple_spinner_item);
		adapter_CasaTerrFrom
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropbox_CasaTerrFrom.setAdapter(adapter_CasaTerrFrom);

		dropbox_CasaTerrTo = (Spinner) findViewById(R.id.blocket_dropboxCasaTerrTo);
		dropbox_CasaTerrTo.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_CasaTerrTo = ArrayAdapter
				.createFromResource(this, R.array.blocket_CasaTerrTo,
						android.R.layout.simple_spinner_item);
		adapter_CasaTerrTo
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropbox_CasaTerrTo.setAdapter(adapter_CasaTerrTo);

		// TRABAJO
		blocket_linearLayoutTrabajo = (LinearLayout) findViewById(R.id.blocket_linearLayoutTrabajo);
		blocket_dropboxTrabajo = (Spinner) findViewById(R.id.blocket_dropboxTrabajo);

		blocket_dropboxTrabajo.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_Trabajo = ArrayAdapter
				.createFromResource(this, R.array.blocket_Trabajo,
						android.R.layout.simple_spinner_item);
		adapter_Trabajo
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		blocket_dropboxTrabajo.setAdapter(adapter_Trabajo);
		// These three radio buttons have no listener. getTrabajo reads their state directly when
		// an address is generated.
		radioButton_TrabajoTodos = (RadioButton) findViewById(R.id.radioButton_Todos);
		radioButton_TrabajoDemandas = (RadioButton) findViewById(R.id.radioButton_Demandas);
		radioButton_TrabajoOfertas = (RadioButton) findViewById(R.id.radioButton_Ofertas);

		checkBox_TrabajoTodaEspania = (CheckBox) findViewById(R.id.blocket_checkboxTrabajoTodaEspania);

		// ## Cursos y formatación
		blocket_linearLayoutCursosYFormacion = (LinearLayout) findViewById(R.id.blocket_linearLayoutCursosYFormacion);
		blocket_dropboxCursosYFormacion = (Spinner) findViewById(R.id.blocket_dropboxCursosYFormacion);
		blocket_dropboxCursosYFormacion.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_CursosYFormatcion = ArrayAdapter
				.createFromResource(this, R.array.blocket_cursosYformatos,
						android.R.layout.simple_spinner_item);
		adapter_CursosYFormatcion
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		blocket_dropboxCursosYFormacion.setAdapter(adapter_CursosYFormatcion);
		checkBox_Salud = (CheckBox) findViewById(R.id.blocket_checkboxSalud);
		checkBox_Empleo = (CheckBox) findViewById(R.id.blocket_checkboxEmpleo);
		checkBox_Servicios = (CheckBox) findViewById(R.id.blocket_checkboxServicios);
		checkBox_Informática = (CheckBox) findViewById(R.id.blocket_checkboxInformatica);
		checkBox_Economía = (CheckBox) findViewById(R.id.blocket_checkboxEconomia);
		checkBox_Clases = (CheckBox) findViewById(R.id.blocket_checkboxClases);
		checkBox_Idiomas = (CheckBox) findViewById(R.id.blocket_checkboxIdiomas);
		checkBox_Otros = (CheckBox) findViewById(R.id.blocket_checkboxOtros);
		// ## SERVICIOS
		blocket_linearLayoutServicios = (LinearLayout) findViewById(R.id.blocket_linearLayoutServicios);
		dropbox_Servicios = (Spinner) findViewById(R.id.blocket_dropboxServicios);
		dropbox_Servicios.setOnItemSelectedListener(this);
		ArrayAdapter<CharSequence> adapter_Servicios = ArrayAdapter
				.createFromResource(this, R.array.blocket_Servicios,
						android.R.layout.simple_spinner_item);
		adapter_Servicios
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		dropbox_Servicios.setAdapter(adapter_Servicios);

		
		allGone();
	}

	/**
	 * Stores the generated address under OPT_LATESTSEARCH with a synchronous commit. Both a search
	 * and a configuration change call it.
	 */
	private void savePersonal(String httpAddress) {
		SharedPreferences prefs = PreferenceManager
				.getDefaultSharedPreferences(getApplicationContext());
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString(Prefs.OPT_LATESTSEARCH, httpAddress);
		editor.commit();

	}

	/**
	 * On search, the address is generated and stored first, so it is kept even when the device is
	 * offline. Only with a network connection does the keyboard close, the keywords get set and
	 * TabedView.self.goToResult receive the address and the info string.
	 */
	@Override
	public void onClick(View v) {
		EditText searchTextField;
		String infoString;
		Log.d(TAG, "onClick: " + v.getId());
		switch (v.getId()) {
		// #### SEARCH ####
		case R.id.blocket_searchbutton:
			// Generate search string
			infoString = getGeneratedHttpAddress();
			// Save latest info.
			savePersonal(infoString);
			// Make the search :)
			if (isOnline()) {
				searchTextField = (EditText) findViewById(R.id.blocket_searchfield);
				// Close the keyboard
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.hideSoftInputFromWindow(searchTextField.getWindowToken(), 0);
				// Variables.adKeywords is built from the search text when it is longer than two
				// characters, plus the category label when a category is chosen. For example,
				// "moto" with "Motos" gives "moto, Motos". With no category and a short text, any
				// earlier value is kept.
				if (getTypeNumber() != ALL) {

					if (getSearchString().length() > 2) {
						Variables.adKeywords = getSearchString() + ", "
								+ getTypeName();

					} else {
						Variables.adKeywords = getTypeName();
					}
				} else {
					if (getSearchString().length() > 2) {
						Variables.adKeywords = getSearchString();
					}
				}
				Log.d(TAG, infoString);
				TabedView tabHost = TabedView.self;
				tabHost.goToResult(infoString, getInfoParameters(), true,
						false, false);
			} else {
				noNetworkAccess();
			}
			break;
		case R.id.blocket_save:
			editMonitor();
			break;

		default:
			break;
		}
	}

	/**
	 * Chooses a name before saving. The auto-name dialog is offered only when the name field still
	 * shows the stored name, that stored name differs from the name the current parameters would
	 * produce, and the stored name has no customName marker. In every other case, the field text
	 * is saved with the customName prefix.
	 */
	private void editMonitor() {
		// The stored item is loaded again by the same index to get its current address and name,
		// because editMonitored needs the old address.
		String[] item = sqlInOut.getMonitoredItems(0).get(editItem);
		String oldHttpAddress = item[0];
		String newHttpAddress = getGeneratedHttpAddress();
		String oldName = item[4];
		if (ShowResult.getMonitorItemString(oldName, getApplicationContext())
				.equals(blocket_EditNameField.getText().toString())
				&& !ShowResult.getMonitorItemString(oldName,
						getApplicationContext()).equals(
						ShowResult.getMonitorItemString(getInfoParameters(),
								getApplicationContext()))
				&& Pattern.compile(getString(R.string.customName))
						.matcher(oldName).find() == false) {

			doYouWannaAutoGenerateName(oldHttpAddress, newHttpAddress, oldName);
		} else {
			editMonitor(oldHttpAddress, newHttpAddress,
					getString(R.string.customName)
							+ blocket_EditNameField.getText().toString());
		}
	}

	private void editMonitor(String oldHttpAddress, String newHttpAddress,
			String name) {
		String s = "";
		if (chOn.isChecked()) {
			s += "true";
		} else {
			s += "false";
		}
		s += "#@";
		if (chCont.isChecked()) {
			s += 1;
		} else {
			s += 0;
		}
		s += "@";
		if (chAnd.isChecked()) {
			s += 1;
		} else {
			s += 0;
		}
		s += "@";
		if (chEmail.isChecked()) {
			s += 1;
		} else {
			s += 0;
		}
		s += "@";
		if (chSMS.isChecked()) {
			s += 1;
		} else {
			s += 0;
		}

		s += "@";
		if (chVib.isChecked()) {
			s += 1;
		} else {
			s += 0;
		}
		s += "@";
		if (chSound.isChecked()) {
			s += 1;
		} else {
			s += 0;
		}
		// A non-zero result sets Variables.ShowResult_edit. NotificationOnOff.yesMonitor then runs
		// whatever the result was.
		if (sqlInOut.editMonitored(oldHttpAddress, newHttpAddress, name, s,
				this, 0) != 0) {
			Variables.ShowResult_edit = true;
		}
		NotificationOnOff ONOFF = new NotificationOnOff(this);
		ONOFF.yesMonitor();
		finish();
	}

	/**
	 * Yes stores the info string of the current parameters as the new name, and No keeps the old
	 * stored name. Dismissing the dialog without choosing saves nothing and leaves the activity
	 * open.
	 */
	private void doYouWannaAutoGenerateName(final String oldHttpAddress,
			final String newHttpAddress, final String oldName) {
		DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (which) {
				case DialogInterface.BUTTON_POSITIVE:
					editMonitor(oldHttpAddress, newHttpAddress,
							getInfoParameters());
					break;

				case DialogInterface.BUTTON_NEGATIVE:
					editMonitor(oldHttpAddress, newHttpAddress, oldName);

					break;

				}
			}
		};
		String message = getString(R.string.message_autoGenerateName);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message)
				.setPositiveButton(getString(R.string.message_yes),
						dialogClickListener)
				.setNegativeButton(getString(R.string.message_no),
						dialogClickListener).show();

	}

	/**
	 * Collects every control's value through the getters and passes them to GenerateSearchString.
	 * A null price, car, casa, trabajo or cursos array means that section does not apply to the
	 * current category or mode.
	 */
	private String getGeneratedHttpAddress() {
		GenerateSearchString generate = new GenerateSearchString(this,
				getSearchString(), getTypeName(), getRegionNumber(),
				getRegionName(), getAngransandeName(), getBuySell(),
				getNewOrPrice(), getTitleSearch(), getUrgentSearch(),
				getForetagPrivat(), getPrice(), getCar(), getCasa(), getTrabajo(),
				getCursos(), getServicios());
		return generate.getHttpAddress();
	}

	/**
	 * Returns the pair of price spinner positions, or null when the price section does not apply.
	 * Vehicles (1-9) have no price when buying is chosen. All categories (0) and property types
	 * 11-18 always have one. Category 10 has one only for all or selling. Every other category
	 * gets null.
	 */
	private int[] getPrice() {

		int type = getTypeNumber();
		int[] price;
		if (type == VEHICULOS || type == Coches || type == Accesorios_de_coches
				|| type == Motos || type == Quads_y_buggies || type == Accesorios_de_motos
				|| type == Autocaravanas_y_Remolques || type == Barcos_y_náutica
				|| type == Vehículos_industriales_y_agrícolas) {
			if (radioButton_Se_Compra.isChecked()) {
				price = null;
				return price;
			} else {
				price = new int[] { dropbox_PriceFrom.getSelectedItemPosition(),
						dropbox_PriceTo.getSelectedItemPosition() };
				return price;
			}

		} else if (type == ALL || type == Pisos || type == Casas_y_chalés
				|| type == Terrenos_y_fincas_rústicas || type == Garajes_y_trasteros
				|| type == Locales__oficinas_y_naves
				|| type == Alquiler_de_vacaciones_y_apartamentos
				|| type == Pisos_Compartidos_y_habitaciones || type == Casas_Rurales) {
			price = new int[] { dropbox_PriceFrom.getSelectedItemPosition(),
					dropbox_PriceTo.getSelectedItemPosition() };
			return price;
		} else if (type == INMOBILIARIA) {
			if (radioButton_todo.isChecked() || radioButton_Se_Vende.isChecked()) {
				price = new int[] {
						dropbox_PriceFrom.getSelectedItemPosition(),
						dropbox_PriceTo.getSelectedItemPosition() };
				return price;
			} else {
				price = null;
				return price;
			}
		}

		return null;
	}

	/**
	 * Builds the car filter only for category 2 and when buying is not chosen. Slots 0-4 hold the
	 * year, mileage and brand positions. Slot 5 is 1 for new vehicles and keeps the array default
	 * 0 otherwise.
	 */
	private int[] getCar() {
		int[] car = null;

		if (getTypeNumber() != Coches || radioButton_Se_Compra.isChecked()) {
			return car;
		}
		car = new int[6];
		car[0] = dropbox_CarYearFrom.getSelectedItemPosition();
		car[1] = dropbox_CarYearTo.getSelectedItemPosition();
		car[2] = dropbox_CarMileFrom.getSelectedItemPosition();
		car[3] = dropbox_CarMileTo.getSelectedItemPosition();
		car[4] = dropbox_CarBrand.getSelectedItemPosition();

		if (checkbox_CarNuevo.isChecked()) {
			car[5] = 1;
		}

		return car;
	}

	/**
	 * Nine slots: 0-1 rooms, 2-3 area, 4-5 land, 6-7 premises area and 8 the new-building flag.
	 * Each property type fills only the slots its visible controls use, and the rest stay 0. Any
	 * category outside 11-18 gets null.
	 */
	private int[] getCasa() {
		int[] casa = new int[9];

		switch (getTypeNumber()) {
		case Pisos:

			casa[0] = dropbox_CasaHabFrom.getSelectedItemPosition();
			casa[1] = dropbox_CasaHabTo.getSelectedItemPosition();
			casa[2] = dropbox_CasaM2From.getSelectedItemPosition();
			casa[3] = dropbox_CasaM2To.getSelectedItemPosition();
			if (checkbox_CasaObra.isChecked()) {
				casa[8] = 1;
			}
			break;
		case Casas_y_chalés:
			casa[0] = dropbox_CasaHabFrom.getSelectedItemPosition();
			casa[1] = dropbox_CasaHabTo.getSelectedItemPosition();
			casa[2] = dropbox_CasaM2From.getSelectedItemPosition();
			casa[3] = dropbox_CasaM2To.getSelectedItemPosition();
			casa[4] = dropbox_CasaTerrFrom.getSelectedItemPosition();
			casa[5] = dropbox_CasaTerrTo.getSelectedItemPosition();
			if (checkbox_CasaObra.isChecked()) {
				casa[8] = 1;
			}
			break;
		case Terrenos_y_fincas_rústicas:
			casa[4] = dropbox_CasaTerrFrom.getSelectedItemPosition();
			casa[5] = dropbox_CasaTerrTo.getSelectedItemPosition();
			break;
		case Garajes_y_trasteros:
			casa[2] = dropbox_CasaM2From.getSelectedItemPosition();
			casa[3] = dropbox_CasaM2To.getSelectedItemPosition();
			break;
		case Locales__oficinas_y_naves:
			casa[6] = dropbox_CasaM2LocalesFrom.getSelectedItemPosition();
			casa[7] = dropbox_CasaM2LocalesTo.getSelectedItemPosition();
			break;
		case Alquiler_de_vacaciones_y_apartamentos:
			casa[0] = dropbox_CasaHabFrom.getSelectedItemPosition();
			casa[1] = dropbox_CasaHabTo.getSelectedItemPosition();
			casa[2] = dropbox_CasaM2From.getSelectedItemPosition();
			casa[3] = dropbox_CasaM2To.getSelectedItemPosition();
			break;
		case Pisos_Compartidos_y_habitaciones:
			casa[0] = dropbox_CasaHabFrom.getSelectedItemPosition();
			casa[1] = dropbox_CasaHabTo.getSelectedItemPosition();
			casa[2] = dropbox_CasaM2From.getSelectedItemPosition();
			casa[3] = dropbox_CasaM2To.getSelectedItemPosition();
			break;
		case Casas_Rurales:
			casa[0] = dropbox_CasaHabFrom.getSelectedItemPosition();
			casa[1] = dropbox_CasaHabTo.getSelectedItemPosition();
			casa[2] = dropbox_CasaM2From.getSelectedItemPosition();
			casa[3] = dropbox_CasaM2To.getSelectedItemPosition();
			break;
		default:
			casa = null;
			break;
		}

		return casa;
	}

	/**
	 * Only for categories 37 and 38. Slot 0 holds the job category position. Slot 1 is 1 for all,
	 * 2 for demands, 3 for offers, or 0 when none is checked. Slot 2 is 1 when the whole-country
	 * box is ticked.
	 */
	private int[] getTrabajo() {
		int[] trabajo = null;
		if (getTypeNumber() != Trabajo && getTypeNumber() != TRABAJO_Y_FORMACION) {

		} else {
			trabajo = new int[3];
			trabajo[0] = blocket_dropboxTrabajo.getSelectedItemPosition();
			if (radioButton_TrabajoTodos.isChecked()) {
				trabajo[1] = 1;
			} else if (radioButton_TrabajoDemandas.isChecked()) {
				trabajo[1] = 2;
			} else if (radioButton_TrabajoOfertas.isChecked()) {
				trabajo[1] = 3;
			}

			if (checkBox_TrabajoTodaEspania.isChecked()) {
				trabajo[2] = 1;

			}
		}
		return trabajo;
	}

	/**
	 * Only for category 39. Slot 0 holds the main course position and slots 1-8 are 1 for each
	 * ticked subject box, in the same order as the codes editParametres reads from "&en".
	 */
	private int[] getCursos() {
		int[] cursos = null;
		if (getTypeNumber() != Cursos_y_formación) {

		} else {
			cursos = new int[9];
			cursos[0] = blocket_dropboxCursosYFormacion
					.getSelectedItemPosition();
			if (checkBox_Salud.isChecked()) {
				cursos[1] = 1;
			}
			if (checkBox_Empleo.isChecked()) {
				cursos[2] = 1;
			}
			if (checkBox_Servicios.isChecked()) {
				cursos[3] = 1;
			}
			if (checkBox_Informática.isChecked()) {
				cursos[4] = 1;
			}
			if (checkBox_Economía.isChecked()) {
				cursos[5] = 1;
			}
			if (checkBox_Clases.isChecked()) {
				cursos[6] = 1;
			}
			if (checkBox_Idiomas.isChecked()) {
				cursos[7] = 1;
			}
			if (checkBox_Otros.isChecked()) {
				cursos[8] = 1;
			}

		}
		return cursos;
	}

	/**
	 * Returns 0 outside the professional services category, and otherwise the selected service
	 * position.
	 */
	private int getServicios() {

		if (getTypeNumber() != Servicios_Profesionales) {
			return 0;
		} else {
			return dropbox_Servicios.getSelectedItemPosition();
		}

	}

	/**
	 * Always returns the spinner position, even though the spinner is kept hidden.
	 */
	private int getForetagPrivat() {
			return dropbox_ForetagPrivat.getSelectedItemPosition();
		
	}

	private boolean getTitleSearch() {

		return checkBox_TitleSearch.isChecked();
	}

	private boolean getUrgentSearch() {

		return checkBox_Urgent.isChecked();
	}

	/**
	 * Numbers the checked radio button from 1 to 7 in the same order as setBuySellVisibility's
	 * last argument. When none is checked it returns 0.
	 */
	private int getBuySell() {
		return radioButton_todo.isChecked() ? 1 : radioButton_Se_Vende
				.isChecked() ? 2 : radioButton_Se_Alquila.isChecked() ? 3
				: radioButton_Se_Compra.isChecked() ? 4
						: radioButton_Se_Busca_Alquiler.isChecked() ? 5
								: radioButton_Se_Ofrece.isChecked() ? 6
										: radioButton_Se_Busca.isChecked() ? 7
												: 0;
	}

	/**
	 * Reads the same view as actw, looked up again by its id.
	 */
	private String getSearchString() {

		EditText searchTextField = (EditText) findViewById(R.id.blocket_searchfield);

		return searchTextField.getText().toString();
	}

	private String getRegionName() {
		return (String) dropbox_region.getSelectedItem();
	}

	/**
	 * Returns the spinner position, not the region code. editParametres uses Variables.region to
	 * turn a code from an address back into a position.
	 */
	private int getRegionNumber() {

		return dropbox_region.getSelectedItemPosition();
	}

	private int getAngransandeNumber() {

		return dropbox_angransande.getSelectedItemPosition();

	}

	private String getAngransandeName() {

		return (String) dropbox_angransande.getSelectedItem();

	}

	private int getTypeNumber() {

		return dropbox_type.getSelectedItemPosition();

	}

	private String getTypeName() {

		return (String) dropbox_type.getSelectedItem();

	}

	private int getNewOrPrice() {
		return dropbox_NewOrPrice.getSelectedItemPosition();
	}

	private String getNewOrPriceName() {
		return (String) dropbox_NewOrPrice.getSelectedItem();
	}

	/**
	 * Joins the displayed labels with "@" in a fixed order: text, region, neighbouring area, sort
	 * order, the ForetagPrivat choice and category. It is used as the info string for results and
	 * as the generated name of a monitored item.
	 */
	private String getInfoParameters() {
		return getSearchString() + "@" + dropbox_region.getSelectedItem() + "@"
				+ dropbox_angransande.getSelectedItem() + "@"
				+ dropbox_NewOrPrice.getSelectedItem() + "@"
				+ dropbox_ForetagPrivat.getSelectedItem() + "@"
				+ dropbox_type.getSelectedItem();
	}

	// ## BUTTON MENU

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Edit mode always gets its own menu. Otherwise the menu depends on Prefs.getProStatus.
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		if (editMode) {
		inflater.inflate(R.menu.showsearch_edit, menu);
		}else if (Prefs.getProStatus(this)) {
			inflater.inflate(R.menu.showsearch_pro, menu);
		} else {
			inflater.inflate(R.menu.showsearch_adds, menu);
		}
		return true;
	}

	/**
	 * Every item id is reported as handled, including ones not listed. settings_editMonitor saves
	 * the same way the save button does.
	 */
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.settings_showMonitor:
			showMonitor();
			break;
		case R.id.settings_showSaved:
			showSaved();
			break;
		case R.id.settings_Prefs:
			Intent i = new Intent(this, Prefs.class);
			startActivity(i);
			break;
		case R.id.settings_goBack:
			finish();
			break;
		case R.id.settings_About:
			CustomizeDialog customizeDialog = new CustomizeDialog(this,
					(R.layout.popup_about));
			customizeDialog.show();
			break;
		case R.id.settings_editMonitor:
			editMonitor();
			break;
		}
		return true;
	}

	// ITEM LISTENER
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position,
			long id) {
		// Only the region and category spinners act here. The other spinners are read when an
		// address is generated, so their selection needs no immediate action.
		Log.d(TAG, "ITEM SELECT");
		Log.d(TAG, "" + position);
		Log.d(TAG, "" + id);

		switch (parent.getId()) {
		case R.id.blocket_dropboxregion:
			Log.d("region", "region");
			setAngransande();
			break;
		case R.id.blocket_dropboxangransande:
			Log.d("angr", "angr");
			break;
		case R.id.blocket_dropboxtype:
			Log.d("TYPE", "TYPE");
			itemTypeAction();
			break;
		}

	}

	/**
	 * Installs the neighbouring-area list that belongs to the selected region: region position n
	 * uses angransandeArray<n>, for n from 0 to 51. A higher position keeps the previous adapter.
	 * The OLDREGION check stops a repeated callback for the same region from installing a fresh
	 * adapter, which would reset the choice made by editParametres.
	 */
	private void setAngransande() {
		ArrayAdapter<CharSequence> adapter_angransande;
		// #### angransande
		int regionPosition = dropbox_region.getSelectedItemPosition();

		if (regionPosition != OLDREGION) {
			OLDREGION = regionPosition;
			Log.d(TAG, "Angransande: " + regionPosition);
			switch (regionPosition) {
			// ## HELA SPANIEN
			case 0:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray0,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 1:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray1,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 2:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray2,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 3:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray3,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 4:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray4,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 5:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray5,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 6:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray6,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 7:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray7,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 8:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray8,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 9:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray9,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 10:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray10,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 11:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray11,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 12:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray12,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 13:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray13,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 14:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray14,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 15:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray15,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 16:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray16,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 17:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray17,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 18:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray18,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 19:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray19,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 20:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray20,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 21:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray21,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 22:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray22,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 23:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray23,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 24:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray24,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 25:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray25,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 26:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray26,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 27:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray27,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 28:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray28,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 29:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray29,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 30:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray30,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 31:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray31,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 32:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray32,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 33:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray33,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 34:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray34,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 35:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray35,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 36:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray36,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 37:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray37,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 38:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray38,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 39:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray39,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 40:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray40,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 41:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray41,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 42:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray42,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 43:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray43,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 44:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray44,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 45:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray45,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 46:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray46,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 47:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray47,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 48:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray48,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 49:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray49,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 50:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray50,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			case 51:
				adapter_angransande = ArrayAdapter.createFromResource(this,
						R.array.angransandeArray51,
						android.R.layout.simple_spinner_item);
				adapter_angransande
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

				dropbox_angransande.setAdapter(adapter_angransande);
				break;
			}
		}
	}

	// ## ALL ITEM ACTION
	private void itemTypeAction() {

		// The guard stops repeated selection callbacks for the same category from rebuilding,
		// because allGone, setPriceArray and setBuySellVisibility would reset the restored
		// choices. Each case then shows only its own sections. The first seven booleans passed to
		// setBuySellVisibility say which buy/sell buttons are visible, and the last number says
		// which one is checked.
		if (OLDTYPE != getTypeNumber()) {
			OLDTYPE = getTypeNumber();

			allGone();
			switch (getTypeNumber()) {
			// Position 0 is all categories: it shows the five sale and rental modes and uses the
			// general price list.
			case ALL:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, true, true, true, false,
						false, 1);
				setPriceArray(1);
				break;
			case VEHICULOS: // VEHICULOS
				// The VEHICULOS header offers all, selling and buying, but shows no price section.
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);

				break;
			case Coches: // BIL
				// Cars also show the sub-filter area and the car block. onCheckedChanged hides
				// them again when buying is chosen.
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				blocket_tableLayoutSubtype.setVisibility(VISIBLE);
				blocket_linearLayoutCar.setVisibility(VISIBLE);
				setPriceArray(1);
				break;
			case Accesorios_de_coches: // TILLBEHÖR FOR BIL
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				setPriceArray(1);
				break;
			case Motos:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				setPriceArray(1);
				break;
			case Quads_y_buggies:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				setPriceArray(1);
				break;
			case Accesorios_de_motos:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				setPriceArray(1);
				break;
			case Autocaravanas_y_Remolques:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				setPriceArray(1);
				break;
			case Barcos_y_náutica:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				setPriceArray(1);
				break;

			case Vehículos_industriales_y_agrícolas:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				setPriceArray(1);
				break;

			case INMOBILIARIA:
				// The property header uses the property price list. onCheckedChanged drops the
				// price section for modes other than all and selling.
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, true, true, true, false, false,
						1);
				setPriceArray(2);
				break;
			// ### BOSTAD
			case Pisos: // PISOS
				// Each property type shows the common property block and then turns on only the
				// room, area, premises-area and land rows that getCasa reads for it.
				blocket_tableLayoutSubtype.setVisibility(VISIBLE);
				blocket_linearLayoutCasa.setVisibility(VISIBLE);
				blocket_linearLayoutCasaHab.setVisibility(VISIBLE);
				blocket_linearLayoutCasaM2.setVisibility(VISIBLE);
				blocket_linearLayoutCasaM2Locales.setVisibility(GONE);
				blocket_linearLayoutCasaTerr.setVisibility(GONE);
				checkbox_CasaObra.setVisibility(VISIBLE);

				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, true, true, true, false,
						false, 1);
				setPriceArray(2);

				break;
			case Casas_y_chalés:
				blocket_tableLayoutSubtype.setVisibility(VISIBLE);
				blocket_linearLayoutCasa.setVisibility(VISIBLE);
				blocket_linearLayoutCasaHab.setVisibility(VISIBLE);
				blocket_linearLayoutCasaM2.setVisibility(VISIBLE);
				blocket_linearLayoutCasaM2Locales.setVisibility(GONE);
				blocket_linearLayoutCasaTerr.setVisibility(VISIBLE);
				checkbox_CasaObra.setVisibility(VISIBLE);

				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, true, true, true, false,
						false, 1);
				setPriceArray(2);
				break;
			case Terrenos_y_fincas_rústicas:
				blocket_tableLayoutSubtype.setVisibility(VISIBLE);
				blocket_linearLayoutCasa.setVisibility(VISIBLE);
				blocket_linearLayoutCasaHab.setVisibility(GONE);
				blocket_linearLayoutCasaM2.setVisibility(GONE);
				blocket_linearLayoutCasaM2Locales.setVisibility(GONE);
				blocket_linearLayoutCasaTerr.setVisibility(VISIBLE);
				checkbox_CasaObra.setVisibility(GONE);

				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, true, true, true, false,
						false, 1);
				setPriceArray(2);
				break;
			case Garajes_y_trasteros:
				blocket_tableLayoutSubtype.setVisibility(VISIBLE);
				blocket_linearLayoutCasa.setVisibility(VISIBLE);
				blocket_linearLayoutCasaHab.setVisibility(GONE);
				blocket_linearLayoutCasaM2.setVisibility(VISIBLE);
				blocket_linearLayoutCasaM2Locales.setVisibility(GONE);
				blocket_linearLayoutCasaTerr.setVisibility(GONE);
				checkbox_CasaObra.setVisibility(GONE);

				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, true, true, true, false,
						false, 1);
				setPriceArray(2);
				break;
			case Locales__oficinas_y_naves:
				blocket_tableLayoutSubtype.setVisibility(VISIBLE);
				blocket_linearLayoutCasa.setVisibility(VISIBLE);
				blocket_linearLayoutCasaHab.setVisibility(GONE);
				blocket_linearLayoutCasaM2.setVisibility(GONE);
				blocket_linearLayoutCasaM2Locales.setVisibility(VISIBLE);
				blocket_linearLayoutCasaTerr.setVisibility(GONE);
				checkbox_CasaObra.setVisibility(GONE);

				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, true, true, true, false,
						false, 1);
				setPriceArray(2);
				break;
			case Alquiler_de_vacaciones_y_apartamentos:
				blocket_tableLayoutSubtype.setVisibility(VISIBLE);
				blocket_linearLayoutCasa.setVisibility(VISIBLE);
				blocket_linearLayoutCasaHab.setVisibility(VISIBLE);
				blocket_linearLayoutCasaM2.setVisibility(VISIBLE);
				blocket_linearLayoutCasaM2Locales.setVisibility(GONE);
				blocket_linearLayoutCasaTerr.setVisibility(GONE);
				checkbox_CasaObra.setVisibility(GONE);

				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				// Holiday rentals show only the two rental modes, check Se_Alquila by default and
				// use the rental price list.
				setBuySellVisibility(false, false, true, false, true, false,
						false, 3);
				setPriceArray(3);
				break;
			case Pisos_Compartidos_y_habitaciones:
				blocket_tableLayoutSubtype.setVisibility(VISIBLE);
				blocket_linearLayoutCasa.setVisibility(VISIBLE);
				blocket_linearLayoutCasaHab.setVisibility(VISIBLE);
				blocket_linearLayoutCasaM2.setVisibility(VISIBLE);
				blocket_linearLayoutCasaM2Locales.setVisibility(GONE);
				blocket_linearLayoutCasaTerr.setVisibility(GONE);
				checkbox_CasaObra.setVisibility(GONE);

				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, false, true, false, true, false,
						false, 1);
				setPriceArray(3);
				break;
			case Casas_Rurales:
				blocket_tableLayoutSubtype.setVisibility(VISIBLE);
				blocket_linearLayoutCasa.setVisibility(VISIBLE);
				blocket_linearLayoutCasaHab.setVisibility(VISIBLE);
				blocket_linearLayoutCasaM2.setVisibility(VISIBLE);
				blocket_linearLayoutCasaM2Locales.setVisibility(GONE);
				blocket_linearLayoutCasaTerr.setVisibility(GONE);
				checkbox_CasaObra.setVisibility(GONE);

				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, false, true, false, true, false,
						false, 1);
				setPriceArray(3);
				break;
			case ELECTRÓNICA:
				// From here on the categories have no price section, which matches getPrice
				// returning null for them.
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, false, true, false, true, false,
						false, 1);
				break;
			case Informática_y_juegos:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, false, true, false, true, false,
						false, 1);
				break;
			case Audio__video_y_fotografía:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, false, true, false, true, false,
						false, 1);
				break;
			case Teléfonos_y_otros_electrónica:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, false, true, false, true, false,
						false, 1);
				break;
			case OCIO_Y_DEPORTE:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, false, true, false, true, false,
						false, 1);
				break;
			case Deportes:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, false, true, false, true, false,
						false, 1);
				break;
			case Animales_y_accesorios:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, false, true, false, true, false,
						false, 1);
				break;
			case Música__películas_y_libros:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, false, true, false, true, false,
						false, 1);

				break;
			case Tiempo_libre_y_aficiones:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, false, true, false, true, false,
						false, 1);
				break;
			case Coleccionismo:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, false, true, false, true, false,
						false, 1);
				break;
			case Vacaciones_y_viajes:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, false, true, false, true, false,
						false, 1);
				break;
			case Amor_y_amistad:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				// This category and the course and service categories show all, offering and
				// seeking instead of selling and buying.
				setBuySellVisibility(true, false, false, false, false, true,
						true, 1);
				break;
			case CASA_Y_JARDÍN:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				break;
			case Para_la_casa:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				break;
			case Para_jardín_y_agricultura:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				break;
			case Para_los_niños:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				break;
			case Moda__joyas_y_complementos:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				break;
			case Belleza__salud_y_estética:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				break;

			// ## TRABAJO, FORMACION, SERVICIOS
			case TRABAJO_Y_FORMACION:
				// The job categories hide the neighbouring-area spinner and show no buy/sell row.
				// allGone makes that spinner visible again on the next category change.
				dropbox_angransande.setVisibility(GONE);
				blocket_tableLayoutSubtype.setVisibility(VISIBLE);
				blocket_linearLayoutTrabajo.setVisibility(VISIBLE);
				break;

			case Trabajo:
				dropbox_angransande.setVisibility(GONE);
				blocket_tableLayoutSubtype.setVisibility(VISIBLE);
				blocket_linearLayoutTrabajo.setVisibility(VISIBLE);
				break;
			case Cursos_y_formación:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				// Courses show their own block. getCursos reads its spinner and subject boxes.
				setBuySellVisibility(true, false, false, false, false, true,
						true, 1);
				blocket_tableLayoutSubtype.setVisibility(VISIBLE);
				blocket_linearLayoutCursosYFormacion.setVisibility(VISIBLE);
				break;
			case NEGOCIOS:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				break;
			case Negocios_y_traspasos:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				break;
			case Servicios_Profesionales:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, false, false, false, false, true,
						true, 1);
				blocket_tableLayoutSubtype.setVisibility(VISIBLE);
				// Professional services show their own spinner. getServicios reads it.
				blocket_linearLayoutServicios.setVisibility(VISIBLE);
				break;
			case SEPARATOR:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				break;
			case Otros:
				blocket_linearLayoutBuySell.setVisibility(VISIBLE);
				setBuySellVisibility(true, true, false, true, false, false,
						false, 1);
				break;
			}
		}
	}

	/**
	 * Shows the price rows and installs a matching pair of From/To lists: 1 is the general list, 2
	 * the property sale list, 3 the rental list. A new adapter starts at its first entry, so any
	 * earlier price selection is lost. Any other number only makes the rows visible.
	 */
	private void setPriceArray(int priceType) {
		blocket_linearLayoutPrice.setVisibility(VISIBLE);
		blocket_tableLayoutSubtype.setVisibility(VISIBLE);
		switch (priceType) {
		case 1: // Allt utom de som nedan

			ArrayAdapter<CharSequence> adapter_PriceFrom = ArrayAdapter
					.createFromResource(this,
							R.array.blocket_PriceFromarray1,
							android.R.layout.simple_spinner_item);
			adapter_PriceFrom
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dropbox_PriceFrom.setAdapter(adapter_PriceFrom);

			ArrayAdapter<CharSequence> adapter_PriceTo = ArrayAdapter
					.createFromResource(this, R.array.blocket_PriceToarray1,
							android.R.layout.simple_spinner_item);
			adapter_PriceTo
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dropbox_PriceTo.setAdapter(adapter_PriceTo);
			break;
		case 2:
			adapter_PriceFrom = ArrayAdapter.createFromResource(this,
					R.array.blocket_PriceFromarray2,
					android.R.layout.simple_spinner_item);
			adapter_PriceFrom
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dropbox_PriceFrom.setAdapter(adapter_PriceFrom);

			adapter_PriceTo = ArrayAdapter.createFromResource(this,
					R.array.blocket_PriceToarray2,
					android.R.layout.simple_spinner_item);
			adapter_PriceTo
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dropbox_PriceTo.setAdapter(adapter_PriceTo);
			break;
		case 3:
			adapter_PriceFrom = ArrayAdapter.createFromResource(this,
					R.array.blocket_PriceFromarray3,
					android.R.layout.simple_spinner_item);
			adapter_PriceFrom
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dropbox_PriceFrom.setAdapter(adapter_PriceFrom);

			adapter_PriceTo = ArrayAdapter.createFromResource(this,
					R.array.blocket_PriceToarray3,
					android.R.layout.simple_spinner_item);
			adapter_PriceTo
					.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			dropbox_PriceTo.setAdapter(adapter_PriceTo);

			break;
		}
	}

	private void setBuySellVisibility(boolean todo, boolean se_Vende,
			boolean se_Alquila, boolean se_Compra, boolean se_Busca_Alquiler,
			boolean se_Ofrece, boolean se_Busca, int buySell) {
		Log.d(TAG, "SETTING THE SAME SHIT AGAIN");

		if (todo) {
			radioButton_todo.setVisibility(View.VISIBLE);
		} else {
			radioButton_todo.setVisibility(View.GONE);
		}

		radioButton_todo.setClickable(todo);
		if (se_Vende) {
			radioButton_Se_Vende.setVisibility(View.VISIBLE);
		} else {
			radioButton_Se_Vende.setVisibility(View.GONE);
		}
		radioButton_Se_Vende.setClickable(se_Vende);
		if (se_Alquila) {
			radioButton_Se_Alquila.setVisibility(View.VISIBLE);
		} else {
			radioButton_Se_Alquila.setVisibility(View.GONE);
		}
		radioButton_Se_Alquila.setClickable(se_Alquila);
		if (se_Compra) {
			radioButton_Se_Compra.setVisibility(View.VISIBLE);
		} else {
			radioButton_Se_Compra.setVisibility(View.GONE);
		}
		radioButton_Se_Compra.setClickable(se_Compra);
		if (se_Busca_Alquiler) {
			radioButton_Se_Busca_Alquiler.setVisibility(View.VISIBLE);
		} else {
			radioButton_Se_Busca_Alquiler.setVisibility(View.GONE);
		}
		radioButton_Se_Busca_Alquiler.setClickable(se_Busca_Alquiler);
		if (se_Ofrece) {
			radioButton_Se_Ofrece.setVisibility(View.VISIBLE);
		} else {
			radioButton_Se_Ofrece.setVisibility(View.GONE);
		}
		radioButton_Se_Ofrece.setClickable(se_Ofrece);
		if (se_Busca) {
			radioButton_Se_Busca.setVisibility(View.VISIBLE);
		} else {
			radioButton_Se_Busca.setVisibility(View.GONE);
		}
		radioButton_Se_Busca.setClickable(se_Busca);
		switch (buySell) {
		case 1:
			radioButton_todo.setChecked(true);
			break;
		case 2:
			radioButton_Se_Vende.setChecked(true);
			break;
		case 3:
			radioButton_Se_Alquila.setChecked(true);
			break;
		case 4:
			radioButton_Se_Compra.setChecked(true);
			break;
		case 5:
			radioButton_Se_Busca_Alquiler.setChecked(true);
			break;
		case 6:
			radioButton_Se_Ofrece.setChecked(true);
			break;
		case 7:
			radioButton_Se_Busca.setChecked(true);
			break;

		}

	}

	/**
	 * Re-evaluates the price section whenever a buy/sell button changes state. This runs for both
	 * the button being unchecked and the one being checked. For vehicles, buying hides price and
	 * car blocks, while all or selling reinstalls list 1 and, for cars, shows the car block again.
	 * Property types 11-15 use list 2 for sale modes and list 3 for rental modes. Category 10
	 * hides prices unless all or selling is chosen.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		Log.d(TAG, buttonView.getId() + ".");
		Log.d(TAG, isChecked + ".");
		int type = getTypeNumber();
		if (type == VEHICULOS || type == Coches || type == Accesorios_de_coches
				|| type == Motos || type == Quads_y_buggies || type == Accesorios_de_motos
				|| type == Autocaravanas_y_Remolques || type == Barcos_y_náutica
				|| type == Vehículos_industriales_y_agrícolas) {
			if (radioButton_Se_Compra.isChecked()) {
				blocket_linearLayoutPrice.setVisibility(GONE);
				blocket_tableLayoutSubtype.setVisibility(GONE);
				blocket_linearLayoutCar.setVisibility(GONE);
			} else {
				if (radioButton_todo.isChecked()
						|| radioButton_Se_Vende.isChecked()) {
					setPriceArray(1);
					if (type == Coches) {
						blocket_tableLayoutSubtype.setVisibility(VISIBLE);
						blocket_linearLayoutCar.setVisibility(VISIBLE);
					}
				}
			}
		} else if (type == Pisos || type == Casas_y_chalés
				|| type == Terrenos_y_fincas_rústicas || type == Garajes_y_trasteros
				|| type == Locales__oficinas_y_naves) {
			if (radioButton_todo.isChecked()
					|| radioButton_Se_Vende.isChecked()
					|| radioButton_Se_Compra.isChecked()) {
				setPriceArray(2);
			} else if (radioButton_Se_Alquila.isChecked()
					|| radioButton_Se_Busca_Alquiler.isChecked()) {
				setPriceArray(3);
			}
		} else if (type == INMOBILIARIA) {
			if (radioButton_todo.isChecked()
					|| radioButton_Se_Vende.isChecked()) {
				setPriceArray(2);
			} else {
				blocket_tableLayoutSubtype.setVisibility(GONE);
				blocket_linearLayoutPrice.setVisibility(GONE);
			}
		}
	}

	// NETWORK STUFF
	/**
	 * Returns true if device is connected to network. False if not.
	 */
	public boolean isOnline() {
		// A network that is still connecting counts as online. With no active network,
		// getActiveNetworkInfo gives null and the method returns false.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo netInfo = cm.getActiveNetworkInfo();
		if (netInfo != null && netInfo.isConnectedOrConnecting()) {
			return true;
		}
		return false;
	}

	// MESSAGES
	private void noNetworkAccess() {
		// This is the only feedback when a search is attempted offline. The address has already
		// been stored by then.
		Toast toast = Toast.makeText(this, getString(R.string.toast_noInternet),
				Toast.LENGTH_LONG);
		toast.show();
	}

	// ## OPEN MONITOR
	private void showMonitor() {
		
		// Switches to tab 3 only when at least one monitored item exists, and otherwise shows a
		// toast instead.
		if (sqlInOut.getMonitoredItemSize(0) > 0) {
			TabedView.self.goTo(3);
		} else {
			Toast toast = Toast.makeText(this, getString(R.string.toast_noAlarms),
					Toast.LENGTH_LONG);
			toast.show();
		}
	}

	// ## OPEN SAVED
	private void showSaved() {
		// Switches to tab 2 only when saved items exist, and otherwise shows a toast.
		if (sqlInOut.getSavedItemSize(0) > 0) {
			TabedView.self.goTo(2);
		} else {
			Toast toast = Toast.makeText(this,
					getString(R.string.toast_noFavorites), Toast.LENGTH_LONG);
			toast.show();
		}
	}

	/**
	 * Resets the form to its base state before itemTypeAction shows a category's sections. It also
	 * makes the neighbouring-area spinner visible again, undoing the job categories' hiding.
	 */
	private void allGone() {
		Log.d(TAG, "ALL GONE");
		blocket_tableLayoutSubtype.setVisibility(GONE);
		blocket_linearLayoutBuySell.setVisibility(GONE);
		blocket_linearLayoutPrice.setVisibility(GONE);
		blocket_linearLayoutCar.setVisibility(GONE);
		blocket_linearLayoutCasa.setVisibility(GONE);

		blocket_linearLayoutCasaHab.setVisibility(GONE);
		blocket_linearLayoutCasaM2.setVisibility(GONE);
		blocket_linearLayoutCasaM2Locales.setVisibility(GONE);
		blocket_linearLayoutCasaTerr.setVisibility(GONE);

		blocket_linearLayoutTrabajo.setVisibility(GONE);
		blocket_linearLayoutCursosYFormacion.setVisibility(GONE);
		blocket_linearLayoutServicios.setVisibility(GONE);
		dropbox_ForetagPrivat.setVisibility(GONE);
		dropbox_angransande.setVisibility(VISIBLE);
	}

	/**
	 * Only logs, so the form keeps whatever sections were last shown.
	 */
	@Override
	public void onNothingSelected(AdapterView<?> parent) {
		Log.d(TAG, "Någonting händer inte");

	}

	/**
	 * Swaps the button background while it is pressed and restores it on release or cancel.
	 * Returning false lets the touch go on to the click handling, so onClick still fires.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_DOWN) {
			v.setBackgroundResource(R.layout.customshape_pressed);
		} else if (event.getAction() == MotionEvent.ACTION_CANCEL
				|| event.getAction() == MotionEvent.ACTION_UP) {
			v.setBackgroundResource(R.color.background_light);

		}
		return false;
	}

	/**
	 * Shows a one-button alert. A non-zero message resource id takes priority over messageString.
	 * When prefSet is given, the boolean preference of that name must be true for the dialog to
	 * appear, and pressing Ok stores it as false so the message shows only once. The call in this
	 * class passes null, so it always shows. A BadTokenException from showing the dialog is
	 * swallowed.
	 */
	private void printMessage(int message, String messageString,
			final String prefSet) {

		
		if (prefSet != null) {
			boolean dynamicBooleanSet = Prefs.getDynamicBooleanSet(this,
					prefSet);
			try {
				if (dynamicBooleanSet == false) {
					return;
				}
			} catch (WindowManager.BadTokenException e) {
				return;
			}

		}

		try {
			AlertDialog.Builder alertbox = new AlertDialog.Builder(this);
			if (message != 0) {
				alertbox.setMessage(message);
			} else {
				alertbox.setMessage(messageString);
			}
			alertbox.setNeutralButton("Ok", new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					editPrefs();

				}

				private void editPrefs() {
					SharedPreferences prefs = PreferenceManager
							.getDefaultSharedPreferences(getApplicationContext());
					SharedPreferences.Editor editor = prefs.edit();
					if (prefSet != null) {
						editor.putBoolean(prefSet, false);
						editor.commit();
					}
				}
			});
			alertbox.show();
		} catch (WindowManager.BadTokenException e) {
			return;
		}

	}
}

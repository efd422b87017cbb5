/*
 * Runs a form that submits either a new food-place suggestion, when the static foodItem is null,
 * or a correction of an existing item, when a caller sets foodItem before launch. onCreate builds
 * the spinner adapters, binds the views and then prefills them from foodItem, in that order.
 * Picking a county rebuilds the section spinner and selects a section from cachedSection, the
 * item's section or the geolocated district. The optional location button fills county, section
 * and street from the device's current address. Sending checks the fields, normalizes address and
 * phone, posts one JSON report and shows a result dialog that closes the activity.
 */
package com.pelrovel.app.delicacy.main;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.location.Address;
import android.os.Bundle;
import android.text.InputType;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.android.gms.analytics.HitBuilders;
import com.pelrovel.app.delicacy.R;
import com.pelrovel.app.delicacy.common.CommonUtils;
import com.pelrovel.app.delicacy.common.DeviceUtils;
import com.pelrovel.app.delicacy.common.PermissionHelper;
import com.pelrovel.app.delicacy.customize.GAnalyticBaseActivity;
import com.pelrovel.app.delicacy.customize.TrackerManager;
import com.pelrovel.app.delicacy.dao.ItemPOJO;
import com.pelrovel.app.delicacy.location.GeoTools;
import com.pelrovel.app.delicacy.network.HttpHelper;
import com.pelrovel.app.delicacy.search.V2_AdvancedSearchHelper;
import com.pelrovel.app.delicacy.settings.SettingPageActionHelper;

import org.json.JSONException;
import org.json.JSONObject;

public class FoodDataErrorReplyAndSuggestionActivity extends GAnalyticBaseActivity {

  /**
   * Read throughout the activity as the mode switch: null means suggestion mode, and non-null
   * means modification mode, which hides the owner checkboxes, the contact email and the food type
   * spinner and prefills every field.
   */
  public static ItemPOJO foodItem = null;
  private Spinner spinnerCounty = null;
  private Spinner spinnerSection = null;
  private Spinner foodTypeSpinner = null;
  private ArrayAdapter<CharSequence> spinnerAdapter = null;
  private ArrayAdapter<CharSequence> sectionSpinnerAdapter = null;
  private ArrayAdapter<CharSequence> foodTypeSpinnerAdapter = null;
  private EditText addressEditText = null;
  private EditText nameEditText = null;
  private EditText menuEditText = null;
  private EditText phoneEditText = null;
  private EditText openTimeEditText = null;
  private EditText remarkEditText = null;
  private CheckBox isBossCheckBox = null;
  private CheckBox isNotBossCheckBox = null;
  private EditText contactEmailEditText = null;
  private View foodTypeContainer = null;

  private final int RC_REQUEST = 10001;
  /**
   * Checked by showSendSuccessDialog to pick its title, text and analytics event, with the VIP
   * flag tested before the one-time flag.
   */
  private boolean isEmergencyBought = false;
  private boolean isBoardServiceEnable = false;
  /**
   * Section text taken from the geolocated address. When it is non-null, getSectionIndex matches
   * against it instead of foodItem's section. doAutoInsertAddressValue sets it only to a value of
   * at least two characters, which the substring(0, 2) match requires.
   */
  private String cachedSection = null;

  /**
   * Captured once in uiInit. If it is null, the location button stays hidden and
   * doAutoInsertAddressValue does nothing.
   */
  private Address currentAddress = null;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.data_error_reply_and_suggestion_page);

    dataInit();
    uiInit();
    setOriginalValue();

    TextView title = findViewById(R.id.title_item_name);

    // In modification mode the owner and contact fields are hidden, and sendFoodSuggetionMail
    // skips their checks for the same mode.
    if (foodItem == null) {
      title.setText("推薦美食");
    } else {
      title.setText("資料修正");

      findViewById(R.id.data_upload_is_boss_checkbox_container).setVisibility(View.GONE);
      findViewById(R.id.data_upload_contact_email_container).setVisibility(View.GONE);
    }
  }


  private void attachCountySpinnerListener(Spinner spinnerCounty) {
    spinnerCounty.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

      @Override
      public void onItemSelected(AdapterView<?> parentView, View selectedItemView, int position, long id) {
        // The cast depends on each spinner_layout row being a TextView whose text is the county
        // name.
        TextView countyTxt = (TextView) selectedItemView;
        // The section list must be rebuilt first, because this call replaces zones with the new
        // county's section names that the loop below searches.
        setAdapterToSectionSpinner(countyTxt.getText().toString());

        // district is set only by doAutoInsertAddressValue. This exact-name match runs after the
        // adapter's own two-character match, so it overrides that choice whenever the locality
        // appears in the list.
        if (district != null && spinnerSection != null && zones != null) {
          int tmp = -1;
          for (int i = 0; i < zones.length; i++) {
            if (district.equals(zones[i])) {
              tmp = i;
              break;
            }
          }
          if (tmp != -1) {
            spinnerSection.setSelection(tmp);
          }
        }
      }

      @Override
      public void onNothingSelected(AdapterView<?> parentView) {
      }
    });
  }

  /**
   * Locality and the current county's section names, shared between doAutoInsertAddressValue and
   * the county listener.
   */
  private String district;
  private String[] zones;

  /**
   * Looks up the section array for the chosen county, keeps its names in zones and installs a new
   * adapter, then selects the index from getSectionIndex. Every county change throws away the old
   * section selection.
   */
  private void setAdapterToSectionSpinner(String selectedCountyText) {
    int sectionNamesId = V2_AdvancedSearchHelper.getSectionIdByCounty(selectedCountyText);
    zones = getResources().getStringArray(sectionNamesId);

    sectionSpinnerAdapter = ArrayAdapter.createFromResource(getApplicationContext(), sectionNamesId, R.layout.spinner_layout);
    sectionSpinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);

    if (spinnerSection != null) {
      spinnerSection.setAdapter(sectionSpinnerAdapter);
      spinnerSection.setSelection(getSectionIndex(sectionNamesId));
    } else {
      spinnerSection = (Spinner) findViewById(R.id.data_upload_choose_section);
      ArrayAdapter<CharSequence> fixSectionSpinnerAdapter =
          ArrayAdapter.createFromResource(getApplicationContext(), R.array.section_list_select, R.layout.spinner_layout);
      fixSectionSpinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
      spinnerSection.setAdapter(fixSectionSpinnerAdapter);
    }
  }

  /**
   * Returns the first section whose name contains the first two characters of cachedSection, or
   * otherwise of foodItem's section, and falls back to 0. Example: with cachedSection "ABC", a
   * list ["X", "ABD"] gives 1 because "ABD" contains "AB".
   */
  private int getSectionIndex(int sectionNamesId) {
    String[] sectionNameArray = getResources().getStringArray(sectionNamesId);

    if (cachedSection == null) {
      if (sectionNameArray == null || foodItem == null) {
        return 0;
      } else {
        for (int i = 0; i < sectionNameArray.length; i++) {
          if (sectionNameArray[i].contains(foodItem.getSection().substring(0, 2))) {
            return i;
          }
        }
        return 0;
      }
    } else {
      for (int i = 0; i < sectionNameArray.length; i++) {
        if (sectionNameArray[i].contains(cachedSection.substring(0, 2))) {
          return i;
        }
      }
      return 0;
    }
  }

  /**
   * Only builds adapters. uiInit attaches them, so this must run first.
   */
  private void dataInit() {
    // for spinner
    spinnerAdapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.add_suggestion_county_list, R.layout.spinner_layout);
    spinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
    foodTypeSpinnerAdapter = ArrayAdapter.createFromResource(getApplicationContext(), R.array.add_suggestion_food_type, R.layout.spinner_layout);
    foodTypeSpinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
  }

  private void uiInit() {
    // The address is read once here. A later location fix does not show the button until the
    // activity is created again.
    currentAddress = GeoTools.getGeoHelperSingleInstance(this).getCurrentAddress();

    // The auto-fill button is offered only for new suggestions.
    if (currentAddress != null && foodItem == null) {
      findViewById(R.id.btn_get_address).setVisibility(View.VISIBLE);
    }

    spinnerCounty = (Spinner) findViewById(R.id.data_upload_choose_county);
    spinnerCounty.setAdapter(spinnerAdapter);
    attachCountySpinnerListener(spinnerCounty);

    // The section spinner starts with the fixed placeholder list. It gets real sections only after
    // a county selection fires the listener.
    spinnerSection = (Spinner) findViewById(R.id.data_upload_choose_section);

    ArrayAdapter<CharSequence> fixSectionSpinnerAdapter =
        ArrayAdapter.createFromResource(getApplicationContext(), R.array.section_list_select, R.layout.spinner_layout);
    fixSectionSpinnerAdapter.setDropDownViewResource(R.layout.custom_spinner_dropdown_item);
    spinnerSection.setAdapter(fixSectionSpinnerAdapter);

    foodTypeContainer = findViewById(R.id.data_upload_food_type_container);
    foodTypeSpinner = (Spinner) findViewById(R.id.data_upload_food_type);
    foodTypeSpinner.setAdapter(foodTypeSpinnerAdapter);

    // Food type is chosen only for suggestions. Modifications send foodItem's own type.
    if (foodItem == null) {
      foodTypeContainer.setVisibility(View.VISIBLE);
    } else {
      foodTypeContainer.setVisibility(View.GONE);
    }

    // for edittext
    addressEditText = (EditText) findViewById(R.id.data_upload_address);
    nameEditText = (EditText) findViewById(R.id.data_upload_name);
    menuEditText = (EditText) findViewById(R.id.data_upload_menu);
    phoneEditText = (EditText) findViewById(R.id.data_upload_phone);
    openTimeEditText = (EditText) findViewById(R.id.data_upload_open_time);
    remarkEditText = (EditText) findViewById(R.id.data_upload_remark);
    contactEmailEditText = (EditText) findViewById(R.id.data_upload_contact_email);

    isBossCheckBox = (CheckBox) findViewById(R.id.data_upload_is_boss_checkbox);
    isNotBossCheckBox = (CheckBox) findViewById(R.id.data_upload_is_not_boss_checkbox);

    // The two owner checkboxes act as a mutually exclusive pair. Checking "owner" also reveals the
    // contact email field, which unchecking does not hide again.
    isBossCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          isNotBossCheckBox.setChecked(false);
          findViewById(R.id.data_upload_contact_email_container).setVisibility(View.VISIBLE);

          // Request code 7 identifies this account-permission request in the permission result
          // callback.
          if (!PermissionHelper.checkAccountPermission(FoodDataErrorReplyAndSuggestionActivity.this)) {
            PermissionHelper.requestPermission(FoodDataErrorReplyAndSuggestionActivity.this, 7);
          }
        }
      }
    });
    isNotBossCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
          isBossCheckBox.setChecked(false);
        }
      }
    });
  }

  private void setOriginalValue() {
    // for original value
    if (foodItem != null) {
      // Setting the county fires the county listener, which rebuilds the sections and selects
      // foodItem's section through getSectionIndex, so the section is never set directly here.
      spinnerCounty.setSelection(getCountyindex());

      foodTypeSpinner.setSelection(getFoodTypeIndex());

      String address = foodItem.getAddress();

      // County and section are removed because sendFoodSuggetionMail prefixes them again from the
      // spinners. For example, "CountySectionStreet 5" with county "County" and section "Section"
      // shows "Street 5".
      address = address.replace(foodItem.getCounty(), "");
      address = address.replace(foodItem.getSection(), "");

      addressEditText.setText(address);
      nameEditText.setText(foodItem.getName());
      menuEditText.setText(foodItem.getMenu());
      phoneEditText.setText(foodItem.getPhone());
      // The phone keypad is set only in modification mode.
      phoneEditText.setInputType(InputType.TYPE_CLASS_PHONE);
      openTimeEditText.setText(foodItem.getOpenTime());
      remarkEditText.setText(foodItem.getRemark());
    }
  }

  /**
   * Food type needs an exact string match. The fallback 0 is the placeholder entry.
   */
  private int getFoodTypeIndex() {
    String[] foodTypeArray =
        getResources().getStringArray(R.array.add_suggestion_food_type);

    if (foodTypeArray == null || foodItem == null) {
      return 0;
    } else {
      for (int i = 0; i < foodTypeArray.length; i++) {
        if (foodTypeArray[i].equals(foodItem.getFoodType())) {
          return i;
        }
      }
      return 0;
    }
  }

  /**
   * Matches on the first two characters of the item's county, so a county stored in a longer or
   * shorter form still finds its list entry. Returns 0 when nothing matches.
   */
  private int getCountyindex() {
    String[] countyArray =
        getResources().getStringArray(R.array.add_suggestion_county_list);

    if (countyArray == null || foodItem == null) {
      return 0;
    } else {
      for (int i = 0; i < countyArray.length; i++) {
        if (countyArray[i].contains(foodItem.getCounty().substring(0, 2))) {
          return i;
        }
      }
      return 0;
    }
  }

  /**
   * Same two-character match as getCountyindex, but on a given name. The name must have at least
   * two characters.
   */
  private int getCountyindexByString(String target) {
    String[] countyArray =
        getResources().getStringArray(R.array.add_suggestion_county_list);

    if (countyArray == null) {
      return 0;
    } else {
      for (int i = 0; i < countyArray.length; i++) {
        if (countyArray[i].contains(target.substring(0, 2))) {
          return i;
        }
      }
      return 0;
    }
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
  }

  String[] originalData = null;

  /**
   * Builds the ten original fields once and caches them in a fixed order: county, section, name,
   * phone, address, menu, open time, remark, source, food type. Returns null in suggestion mode.
   */
  private String[] getOriginalData() {
    if (foodItem == null) {
      return null;
    } else {
      if (originalData == null) {
        originalData = new String[10];
        originalData[0] = foodItem.getCounty();
        originalData[1] = foodItem.getSection();
        originalData[2] = foodItem.getName();
        originalData[3] = foodItem.getPhone();
        originalData[4] = foodItem.getAddress();
        originalData[5] = foodItem.getMenu();
        originalData[6] = foodItem.getOpenTime();
        originalData[7] = foodItem.getRemark();
        originalData[8] = foodItem.getSource();
        originalData[9] = foodItem.getFoodType();
      }

      return originalData;
    }
  }

  /**
   * Refills one field from the cached original values by form position: 1 section, 2 name, 3 food
   * type (slot 9), 4 phone, 5 address without the item's county and section, 6 menu, 7 open time,
   * 8 remark. Any other position leaves the field unchanged.
   */
  private void setText(int i, EditText itemValue, ItemPOJO item) {
    if (itemValue != null) {
      switch (i) {
        case 1:
          itemValue.setText(getOriginalData()[1]);
          break;
        case 2:
          itemValue.setText(getOriginalData()[2]);
          break;
        case 3:
          itemValue.setText(getOriginalData()[9]);
          break;
        case 4:
          itemValue.setText(getOriginalData()[3]);
          break;
        case 5:
          String address = getOriginalData()[4];
          if (item != null) {
            address = address.replace(item.getCounty(), "");
            address = address.replace(item.getSection(), "");
          }
          itemValue.setText(address);
          break;
        case 6:
          itemValue.setText(getOriginalData()[5]);
          break;
        case 7:
          itemValue.setText(getOriginalData()[6]);
          break;
        case 8:
          itemValue.setText(getOriginalData()[7]);
          break;
        default:
      }
    }
  }

  /**
   * Any failure here, such as a missing county or thoroughfare, or a county not found in the
   * address line, is caught and printed. district may already have changed when that happens.
   */
  public void doAutoInsertAddressValue(View view) {
    try {
      if (currentAddress != null) {
        String streetAddeess = null;
        String county = null;
        String thoroughfare = null;

        streetAddeess = currentAddress.getAddressLine(0);
        Log.e("QQQQ", "xxxxxxx 1111111 " + streetAddeess);
        Log.e("QQQQ", "xxxxxxx 2222222 " + currentAddress.getAdminArea());
        Log.e("QQQQ", "xxxxxxx 3333333 " + currentAddress.getSubAdminArea());
        county = currentAddress.getSubAdminArea();
        district = currentAddress.getLocality();
        thoroughfare = currentAddress.getThoroughfare();
        Log.e("QQQQ", "xxxxxxx 4444444 " + thoroughfare);

        // split treats county and thoroughfare as regular expressions. For "CountySecStreet 9"
        // with county "County" and thoroughfare "Street", sections[1] is "SecStreet 9" and
        // detailAddress[0] is "Sec", which becomes cachedSection.
        String[] sections = streetAddeess.split(county);
        String[] detailAddress = sections[1].split(thoroughfare);

        // The piece between county and street becomes cachedSection when it has at least two
        // characters. It takes precedence over
        // foodItem in getSectionIndex when the county change rebuilds the section list.
        cachedSection = detailAddress[0].length() >= 2 ? detailAddress[0] : null;

        // Selecting the county fires the listener, which rebuilds the sections and applies
        // cachedSection and then district. This must come after both are set.
        spinnerCounty.setSelection(getCountyindexByString(county));
        addressEditText.setText(thoroughfare);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }

  /**
   * Reads the spinner texts, checks the required choices for the current mode, then checks the
   * text fields. Each failed check shows a dialog and returns before anything is sent.
   */
  public void sendFoodSuggetionMail(View view) {
    String county = "";
    String section = "";
    String foodType = "";

    if (spinnerCounty != null && spinnerCounty.getSelectedView() != null) {
      TextView selectedTxt = (TextView) spinnerCounty.getSelectedView();
      county = selectedTxt.getText().toString().trim();
    }
    if (spinnerSection != null && spinnerSection.getSelectedView() != null) {
      TextView selectedTxt = (TextView) spinnerSection.getSelectedView();
      section = selectedTxt.getText().toString().trim();
    }

    // In suggestion mode, index 0 of the county and food type arrays is the "not chosen" entry, so
    // matching it means nothing was picked. A section containing 全部 is rejected the same way.
    if (foodItem == null) {
      if (foodTypeSpinner != null && foodTypeSpinner.getSelectedView() != null) {
        TextView selectedTxt = (TextView) foodTypeSpinner.getSelectedView();
        foodType = selectedTxt.getText().toString().trim();
      }

      String originalTxt = getResources().getStringArray(R.array.add_suggestion_food_type)[0];
      String countyOriginalTxt = getResources().getStringArray(R.array.add_suggestion_county_list)[0];

      if (county.equals(countyOriginalTxt) || foodType.equals(originalTxt) || section.contains("全部")) {
        showNeedInputDialog();
        return;
      }
    } else {
      // Modifications keep the item's stored food type, since that spinner is hidden.
      foodType = foodItem.getFoodType();

      String originalTxt = getResources().getStringArray(R.array.add_suggestion_county_list)[0];

      if (county.equals(originalTxt) || section.contains("全部")) {
        showNeedInputDialog();
        return;
      }
    }

    //need input check
    String name = nameEditText.getText().toString().trim();
    String menu = menuEditText.getText().toString().trim();
    String phone = phoneEditText.getText().toString().trim();

    if (phone.contains(" ")) {
      phone = phone.replace(" ", "");
    }

    String openTime = openTimeEditText.getText().toString().trim();
    String remark = remarkEditText.getText().toString().trim();
    String address = addressEditText.getText().toString().trim();

    if (address.contains(" ")) {
      address = address.replace(" ", "");
    }

    // Despite its name, this holds the text of the contact email field.
    String contactPhone = contactEmailEditText.getText().toString().trim();

    // Name, menu and address are mandatory. Phone, open time and remark fall back to 無 below.
    if (name.length() == 0 || menu.length() == 0 || address.length() == 0) {
      showNeedInputDialog();
      return;
    }

    //none input field
    if (phone.length() == 0) {
      phone = "無";
    }

    if (openTime.length() == 0) {
      openTime = "無";
    }

    if (remark.length() == 0) {
      remark = "無";
    }

    //check boss field and contact email
    if (foodItem == null) {
      if (!isBossCheckBox.isChecked() && !isNotBossCheckBox.isChecked()) {
        showNeedCheckBossDialog();
        return;
      }

      if (isBossCheckBox.isChecked() && contactPhone.length() == 0) {
        showNeedEmailDialog();
        return;
      }
    }

    //insert and format address
    if (!county.equals("") && address.contains(county)) {
      address = address.replace(county, "");
    }
    if (!section.equals("") && address.contains(section)) {
      address = address.replace(section, "");
    }
    address = county + section + address;
    address = address.replaceAll("（", "(");
    address = address.replaceAll("）", ")");

    // For example, "(02)_1234 5678" loses its space above, becomes "(02)-12345678", and ends as
    // "02-12345678" after the parentheses are removed.
    phone = phone.replaceAll("_", "-");

    phone = phone.replaceAll("\\(", "");
    phone = phone.replaceAll("\\)", "");
    phone = phone.replaceAll("\\（", "");
    phone = phone.replaceAll("\\）", "");

    phone = phone.trim();

    JSONObject obj = new JSONObject();

    try {
      // The report type and the empty or real _id tell the server whether this is a new entry or
      // an edit of an existing index.
      obj.put("ITEM_TYPE", foodItem == null ? "SUGGESTION" : "MODIFICATION");
      obj.put("VERSION", CommonUtils.getCurrentVersionName(this));
      obj.put("ITEM_ORIGINAL", getOriginalText());
      obj.put("DEVICE_ID", DeviceUtils.getDeviceGUID(this));
      obj.put("_id", foodItem == null ? "" : foodItem.getIndex());

      obj.put("ITEM_COUNTY", county);
      obj.put("ITEM_SECTION", section);
      obj.put("ITEM_NAME", name);
      obj.put("ITEM_PHONE", phone);
      obj.put("ITEM_ADDRESS", address);
      obj.put("ITEM_MENU", menu);
      obj.put("ITEM_OPEN_TIME", openTime);
      obj.put("ITEM_REMARK", remark);
      obj.put("ITEM_FOODTYPE", foodType);

      // Only suggestions carry a report time. Modifications send the item's source as the comment
      // instead.
      if (foodItem == null) {
        obj.put("ITEM_REPORT_TIME", DeviceUtils.getCurrentTimeStr());
      }

      if (foodItem != null) {
        obj.put("ITEM_COMMENT", foodItem.getSource());
      } else {
        if (isBossCheckBox.isChecked()) {
          obj.put("ITEM_COMMENT", "網友推薦");
          // An owner's contact is tagged with a fixed suffix so the receiver can tell owner
          // submissions apart.
          obj.put("ITEM_CONTACT_EMAIL", contactPhone + "(店家推薦)");
        } else {
          obj.put("ITEM_COMMENT", "網友推薦");
          obj.put("ITEM_CONTACT_EMAIL", contactPhone);
        }
      }

      // The report is handed to HttpHelper here. The final true argument is passed on unchanged.
      HttpHelper.postData(this, obj.toString(), "https://reports.example/food/report.php", true);
    } catch (JSONException e) {
      e.printStackTrace();
    }

    // Runs after the try block, so the success dialog appears even when building the JSON threw.
    showSendSuccessDialog();
  }

  /**
   * Joins the ten original values with a space after each one, for example "a b ... j ". It is
   * empty in suggestion mode. A null field appears as the text "null".
   */
  private String getOriginalText() {
    String origText = "";
    String[] origData = getOriginalData();
    if (origData == null) {
      origText = "";
    } else {
      for (int i = 0; i < origData.length; i++) {
        origText += origData[i] + " ";
      }
    }
    return origText;
  }

  /**
   * Shown when the owner box is checked but the contact is empty. OK only closes the dialog,
   * keeping the input.
   */
  private void showNeedEmailDialog() {
    new AlertDialog.Builder(this, R.style.AlertDialogTheme)
        .setTitle(getString(R.string.food_suggestion_need_input_dailog_title))
        .setMessage("請填寫聯絡人欄位")
        .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {

          }
        })
        .create()
        .show();
  }

  /**
   * Shown when neither owner checkbox is checked on a new suggestion.
   */
  private void showNeedCheckBossDialog() {
    new AlertDialog.Builder(this, R.style.AlertDialogTheme)
        .setTitle(getString(R.string.food_suggestion_need_input_dailog_title))
        .setMessage("請勾選是否為餐廳業者欄位")
        .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {

          }
        })
        .create()
        .show();
  }

  @Override
  protected void onRestart() {
    super.onRestart();
  }

  /**
   * Positions follow setText's numbering: 4 phone, 7 open time and 8 remark are optional, matching
   * the fields that sendFoodSuggetionMail fills with 無.
   */
  private boolean checkIsNecessaryField(int position) {
    if (position == 4 || position == 7 || position == 8) {
      return false;
    } else {
      return true;
    }
  }

  @Override
  protected void onStop() {
    super.onStop();
  }

  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    // Back is consumed and replaced by a confirmation, so the typed input is not lost by accident.
    if (keyCode == KeyEvent.KEYCODE_BACK) {
      showExitConfirmDialog();
      return true;
    }
    return super.onKeyDown(keyCode, event);
  }

  /**
   * "Continue editing" only closes the dialog. "Leave" finishes the activity.
   */
  private void showExitConfirmDialog() {
    new AlertDialog.Builder(this, R.style.AlertDialogTheme)
        .setTitle("訊息")
        .setMessage("尚未完成，是否要離開？")
        .setPositiveButton("繼續編輯", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {

          }
        })
        .setNegativeButton("離開", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialogInterface, int i) {
            FoodDataErrorReplyAndSuggestionActivity.this.finish();
          }
        })
        .create()
        .show();
  }

  /**
   * Confirming opens the cooperation page and logs a check_vip event. Cancel does nothing.
   */
  private void showNeedPackageDialog() {
    new AlertDialog.Builder(this, R.style.AlertDialogTheme)
        .setTitle("店家VIP服務")
        .setMessage("享有:\n\n ● 優先處理，上架保證\n ● 超過一般店家五倍的曝光\n ● 隨時可編輯公佈欄，顯示您的專屬訊息\n")
        .setNegativeButton("取消", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {

          }
        })
        .setPositiveButton("看詳情", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(final DialogInterface dialog, final int which) {
            SettingPageActionHelper.toCooperationPage(FoodDataErrorReplyAndSuggestionActivity.this);
            TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, FoodDataErrorReplyAndSuggestionActivity.this)
                .send(new HitBuilders.EventBuilder()
                    .setCategory("user_commit")
                    .setAction("suggestion")
                    .setLabel("check_vip")
                    .setValue(0)
                    .build());
          }
        })
        .create()
        .show();
  }

  private void showNeedInputDialog() {
    new AlertDialog.Builder(this, R.style.AlertDialogTheme)
        .setTitle(getString(R.string.food_suggestion_need_input_dailog_title))
        .setMessage(getString(R.string.food_suggestion_need_input_dialog_mesasge))
        .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {

          }
        })
        .create()
        .show();
  }

  /**
   * Picks the title, text and analytics label from the service flags and the mode. The one-time
   * paid branch sends no event.
   */
  private void showSendSuccessDialog() {
    String title = "";
    String content = "";

    if (isBoardServiceEnable) {
      title = "成功送出(VIP服務)";
      content = "感謝您使用店家VIP服務，您的推薦將優先處理，並在三天內上架。上架後將自動啟用店家公佈欄功能，您可以點擊以編輯。#若有問題請務必來信#";
      if (foodItem == null) {
        TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this)
            .send(new HitBuilders.EventBuilder()
                .setCategory("user_commit")
                .setAction("suggestion")
                .setLabel("vip_suggestion")
                .setValue(0)
                .build());
      } else {
        TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this)
            .send(new HitBuilders.EventBuilder()
                .setCategory("user_commit")
                .setAction("modification")
                .setLabel("vip_modification")
                .setValue(0)
                .build());
      }
    } else if (isEmergencyBought) {
      title = "成功送出(單次付費服務)";
      content = "感謝您使用付費加速與確保上架服務，您的推薦將優先處理，並在下一次更新出現，請勿重複上傳，謝謝";
    } else {
      title = "成功送出";
      content = "已收到您的新增或修正（不會立即生效，請勿重複上傳，謝謝）";
      if (foodItem == null) {
        TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this)
            .send(new HitBuilders.EventBuilder()
                .setCategory("user_commit")
                .setAction("suggestion")
                .setLabel("normal_suggestion")
                .setValue(0)
                .build());
      } else {
        TrackerManager.getTracker(MyApplication.TrackerName.APP_TRACKER, this)
            .send(new HitBuilders.EventBuilder()
                .setCategory("user_commit")
                .setAction("modification")
                .setLabel("normal_modification")
                .setValue(0)
                .build());
      }
    }

    // Confirming closes the form, so a submitted report cannot be sent again from the same screen.
    new AlertDialog.Builder(this, R.style.AlertDialogTheme)
        .setTitle(title)
        .setMessage(content)
        .setPositiveButton(getString(R.string.common_ok), new DialogInterface.OnClickListener() {
          public void onClick(DialogInterface dialog, int whichButton) {
            FoodDataErrorReplyAndSuggestionActivity.this.finish();
          }
        })
        .create()
        .show();
  }
}

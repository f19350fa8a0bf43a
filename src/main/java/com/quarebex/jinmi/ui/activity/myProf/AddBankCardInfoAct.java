/*
 * Lets the user change a saved withdrawal bank card: the card arrives as a BankInfoModel intent
 * extra, and the screen shows its bank, its number and, for banks listed in R.array.need_branch,
 * its province, city and branch. Each choice is made in a bottom PopupWindow holding a WheelView.
 * Confirming stores the wheel index in bankPos, provincePos, cityPos or branchPos, where -1 means
 * nothing was picked this session and the values from bankInfo are used instead. Tapping the
 * branch field posts a branch search for the current bank and city: a returned list opens the
 * branch wheel, while no list or a failure turns the field into free text. Submit posts the edit
 * and, once it succeeds, returns RESULT_OK and closes.
 */
package com.quarebex.jinmi.ui.activity.myProf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.InputType;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.quarebex.jinmi.R;
import com.quarebex.jinmi.model.Bank;
import com.quarebex.jinmi.model.BankBranchModel;
import com.quarebex.jinmi.model.BankInfoModel;
import com.quarebex.jinmi.model.City;
import com.quarebex.jinmi.model.Province;
import com.quarebex.jinmi.net.CustomHttpClient;
import com.quarebex.jinmi.ui.activity.base.BaseFragmentActivity;
import com.quarebex.jinmi.ui.activity.login.BindBankAct;
import com.quarebex.jinmi.ui.view.wheel.WheelView;
import com.quarebex.jinmi.ui.view.wheel.adapter.BankAdapter2;
import com.quarebex.jinmi.ui.view.wheel.adapter.BankBranchAdapter2;
import com.quarebex.jinmi.ui.view.wheel.adapter.CityAdapter2;
import com.quarebex.jinmi.ui.view.wheel.adapter.ProvinceAdapter2;
import com.quarebex.jinmi.utils.AndroidUtils;
import com.quarebex.jinmi.utils.Utility;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 *  修改银行卡信息
 */

public class AddBankCardInfoAct extends BaseFragmentActivity implements OnClickListener{
    
    /**
     * 银行列表下标
     */
    private int bankPos = -1;
    /**
     * Rebuilt on every open by initCityPop, because its wheel depends on the province in effect;
     * the bank, province and branch popups are built once and reused.
     */
    private PopupWindow cityPop;
    /**
     * The doPost calls tag each request with HTTP_BRANCH or HTTP_EDIT_CARD, the values that the
     * callback overrides below switch on.
     */
    private CustomHttpClient httpClient;
    private PopupWindow bankPop;
    private PopupWindow provincePop;
    private PopupWindow branchesPop;
    private ProvinceAdapter2 provinceAdapter;
    private TextView bankCardText;
    private LinearLayout branchLayout;
    private LinearLayout parentLayout;
    private EditText branchText;
    private TextView cityText;
    private TextView provinceText;
    private TextView bankNameText;
    private Button submitBtn;
    private CityAdapter2 cityAdapter;
    private BankAdapter2 bankAdapter;
    /**
     * Card being edited, read from the "bankInfo" extra. Its code, area, city and branch are the
     * fallbacks whenever the matching position field is -1.
     */
    private BankInfoModel bankInfo;
    /**
     * Loaded once in onCreate. provincePos indexes this list, and each entry carries the city list
     * that cityPos indexes.
     */
    private List<Province> provinceList;
    /**
     * Parsed in initView. bankPos indexes this list, and the bank wheel is built from it on first
     * open.
     */
    private List<Bank> bankList;
    /**
     * Created with the first search's list; later searches pass their data to it through setData
     * instead of rebuilding the popup.
     */
    private BankBranchAdapter2 bankBranchAdapter;
    /**
     * 银行分支机构列表
     */
    private List<BankBranchModel> bankBranchList;
    private WheelView bankWV;
    private WheelView cityWV;
    private WheelView provinceWV;
    private WheelView branchWV;
    /**
     * 省下标
     */
    private int provincePos = -1;
    /**
     * 市下标
     */
    private int cityPos = -1;
    /**
     * 分支行下标
     */
    private int branchPos = -1;
    
    /**
     * 请求分支机构列表标记符
     */
    private final int HTTP_BRANCH = 41;
    /**
     * 请求修改银行卡标记符
     */
    private final int HTTP_EDIT_CARD = 42;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_bank_card_info);
        httpClient = new CustomHttpClient(this, this);
        // initView reads this object's fields with no null check, so the extra must be present.
        bankInfo = (BankInfoModel) getIntent().getSerializableExtra("bankInfo");
        
        // Loaded before initView so that the province picker and the city fallback have data.
        provinceList = Utility.getProvinceList(this);
        
        initView();
        
    }

    private void initView() {
        //头部
        TextView title = (TextView) findViewById(R.id.nav_main_title);
        title.setText("修改银行卡信息");
        // The whole left navigation area, not only the icon, closes the screen.
        RelativeLayout leftBtn = (RelativeLayout) findViewById(R.id.nav_left_layout);
        leftBtn.setClickable(true);
        ImageView backImg = (ImageView) findViewById(R.id.nav_left_img); 
        backImg.setVisibility(View.VISIBLE);
        leftBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                AddBankCardInfoAct.this.finish();
                
            }
        });
        bankNameText = (TextView) findViewById(R.id.add_bank_info_bank_name);
        bankCardText = (TextView) findViewById(R.id.add_bank_info_card);
        branchLayout = (LinearLayout) findViewById(R.id.add_bank_info_bank_branch_layout);
        provinceText = (TextView) findViewById(R.id.add_bank_info_province);
        cityText = (TextView) findViewById(R.id.add_bank_info_city);
        branchText = (EditText) findViewById(R.id.add_bank_info_branch);
        submitBtn = (Button) findViewById(R.id.add_bank_info_submit);
        parentLayout = (LinearLayout) findViewById(R.id.add_bank_card_info_rootview);
        
        // The bank name is resolved from the stored code, while the card number is shown exactly
        // as stored.
        bankNameText.setText(Utility.getBankNameById(this, bankInfo.getCode()));
        bankCardText.setText(bankInfo.getCard());
        
        //查看是否需要分支机构
        if(isHaveBranch(bankInfo.getCode())){
            // Province and city names are resolved from the stored ids, and the branch is shown as
            // saved text. For banks not in the list the block is hidden, which also makes
            // editBankCard send empty location fields.
            branchLayout.setVisibility(View.VISIBLE);
            provinceText.setText(Utility.getProvinceNameById(this, bankInfo.getArea()));
            cityText.setText(Utility.getCityNameById(this, bankInfo.getArea(), bankInfo.getCity()));
            branchText.setText(bankInfo.getBranch());
        }else{
            branchLayout.setVisibility(View.GONE);
        }
        // The bank list for the picker comes from the string saved under the key bank_list.
        bankList = Utility.getBankListFromString(AndroidUtils.getStringByKey(this, "bank_list"));
        provinceText.setOnClickListener(this);
        cityText.setOnClickListener(this);
        submitBtn.setOnClickListener(this);
        bankNameText.setOnClickListener(this);
        // Tapping the branch field starts a branch search. A city change later installs a new
        // listener for this, while the manual-input button and a search with no result or a
        // failure remove it.
        branchText.setOnClickListener(this);
    }
    
    /**
     * 根据银行id查看是否需要分支机构，需要返回true，不需要返回false
     */
    private boolean isHaveBranch(String id){
        // Linear scan of the need_branch array. equals is called on each array entry, so a null id
        // finds no match and the method returns false.
        boolean isHave = false;
        String[] branch = this.getResources().getStringArray(R.array.need_branch);
        for (int i = 0; i < branch.length; i++) {
            String bankId = branch[i];
            if(bankId.equals(id)){
                isHave = true;
                break;
            }
        }
        return isHave;
    }

    @Override
    public void onClick(View v) {
        // Shared handler for the views registered in initView. The add_bank_info_branch case runs
        // only until another path replaces or removes the branch field's listener.
        switch (v.getId()) {
            
            //省
            case R.id.add_bank_info_province:
                showProvincePop();
                break;
            //市
            case R.id.add_bank_info_city:
                // If a province was picked this session, its own city list is shown. Otherwise the
                // cities of the stored province are looked up; when the stored area is "0" no list
                // opens, so the user has to choose a province first.
                if(provincePos>-1){
                    //取出省信息中的cityList
                    List<City> cityList = provinceList.get(provincePos).getCityList();
                    showCityPop(cityList);
                }else{
                    if(!"0".equals(bankInfo.getArea())){
                        List<City> cityList = Utility.getCityListByProvinceId(this, bankInfo.getArea());
                        showCityPop(cityList);
                    }
                    
                }
                break;
            //开户行支行
            case R.id.add_bank_info_branch:
                getBankBranchs();
                break;
            //确认修改
            case R.id.add_bank_info_submit:
                editBankCard();
                break;
            //银行
            case R.id.add_bank_info_bank_name:
                showBankPop();
                break;
            default:
                break;
        }
        
    }
    
    /**
     * 修改银行卡信息
     */
    private void editBankCard() {
        String bankId = "";
        
        // The bank id comes from the wheel when a bank was confirmed. Otherwise it is looked up
        // from the shown name, which still holds the stored bank's name.
        if(bankPos>-1){
            bankId = bankList.get(bankPos).getId();
        }else{
            //未选择银行时，通过名称查找银行id
            bankId = Utility.getBankIdByName(this, bankNameText.getText().toString());
        }
        String provinceId = "";
        String cityId = "";
        String branch = "";
        
        // isShown is false while branchLayout is hidden, so for a bank that needs no branch the
        // province, city and branch stay empty strings in the request.
        if(branchLayout.isShown()){
            if(provincePos>-1){
                provinceId = provinceList.get(provincePos).getId();
            }else{
                provinceId = bankInfo.getArea();
            }
            
            // cityPos indexes the list the city popup used: the picked province's list, or the
            // stored province's list when no province was picked. Confirming a province resets
            // cityPos, so the index never points into another province's list.
            if(cityPos>-1){
                if(provincePos>-1){
                    cityId = provinceList.get(provincePos).getCityList().get(cityPos).getId();
                }else{
                    cityId = Utility.getCityListByProvinceId(this, bankInfo.getArea()).get(cityPos).getId();
                }
            }else{
                cityId = bankInfo.getCity();
            }
            
            // A branch confirmed on the wheel is sent first. After manual input, a city change or
            // a search with no result or a failure, branchPos is -1 and the field's current text
            // is sent instead.
            if(branchPos>-1){
                branch = bankBranchList.get(branchPos).getBranch();
            }else{
                branch = branchText.getText().toString();
            }
            
        }
        
        // bankid identifies the card record and code the bank, while bankname carries the branch
        // name, not the bank name.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("bankid", bankInfo.getId());
        map.put("code", bankId);
        map.put("province", provinceId);
        map.put("city", cityId);
        map.put("bankname", branch);
        
        // The reply is handled under HTTP_EDIT_CARD in onSuccess or onFail.
        httpClient.doPost(HTTP_EDIT_CARD, "/user/drawcash/bank/edit", map);
    }
    
    /**
     * 显示市pop
     * @param cityList
     */
    private void showCityPop(final List<City> cityList) {
        // A new popup is built on each call, so the wheel always lists exactly the cities passed
        // in.
        initCityPop(cityList);
        cityPop.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
    }


    private void initCityPop(final List<City> cityList) {
        View cityView = LayoutInflater.from(this).inflate(R.layout.city_pop_layout, null);
        TextView cancleBtn = (TextView) cityView.findViewById(R.id.add_bank_city_cancel);
        TextView confirmBtn = (TextView) cityView.findViewById(R.id.add_bank_city_complete);
        cityWV = (WheelView) cityView.findViewById(R.id.add_bank_city_wheel);
        cityWV.setVisibleItems(7);
        
        // The true argument makes the popup focusable. With outside touch enabled and a background
        // set, a tap outside the popup closes it.
        cityPop = new PopupWindow(cityView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        cityPop.setOutsideTouchable(true);
        cityPop.setBackgroundDrawable(new BitmapDrawable());
        cityPop.setAnimationStyle(R.style.PopAnimation);
        
        cityAdapter = new CityAdapter2(this, cityList);
        cityWV.setViewAdapter(cityAdapter);
        // The wheel starts at the first city, so confirming without scrolling picks index 0.
        cityWV.setCurrentItem(0);
        
        cancleBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                cityPop.dismiss();
                
            }
        });
        
        confirmBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The name is taken from this popup's own list, the same list that editBankCard
                // and getBankBranchs will index again with cityPos.
                cityPos = cityWV.getCurrentItem();
                cityText.setText(cityList.get(cityPos).getName());
                cityPop.dismiss();
                // A new city clears the branch: its text and its index into the old list. The field
                // goes back to picker mode, restoring the listener that the manual-input path or a
                // failed search may have removed.
                branchPos = -1;
                branchText.setText("");
                // TYPE_NULL keeps the keyboard from opening, so a tap on the field runs a new
                // search for the new city instead.
                branchText.setInputType(InputType.TYPE_NULL);
                branchText.setOnClickListener(new OnClickListener() {
                    
                    @Override
                    public void onClick(View v) {
                        getBankBranchs();
                        
                    }
                });
            }
        });
        
    }


    /**
     * 获取开户行支行列表
     */
    private void getBankBranchs() {
        // City and bank ids follow the same rule as editBankCard: use the picked index when there
        // is one, otherwise the stored card's value. For example, with no picks at all the request
        // carries bankInfo.getCity() and bankInfo.getCode().
        String cityId = "";
        String bankId = "";
        if(cityPos>-1){
            if(provincePos>-1){
                cityId = provinceList.get(provincePos).getCityList().get(cityPos).getId();
            }else{
                cityId = Utility.getCityListByProvinceId(this, bankInfo.getArea()).get(cityPos).getId();
            }
        }else{
            cityId = bankInfo.getCity();
        }
        
        if(bankPos>-1){
            bankId = bankList.get(bankPos).getId();
        }else{
            bankId = bankInfo.getCode();
        }
        
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("city", cityId);
        map.put("bank", bankId);
        // The reply is handled under HTTP_BRANCH in onSuccess or onFail.
        httpClient.doPost(HTTP_BRANCH, "/user/drawcash/bank/search", map);
        
    }
    @Override
    public void onSuccess(int flag, JSONObject result) {
        super.onSuccess(flag, result);
        switch (flag) {
            case HTTP_BRANCH:
                // A missing or non-array data field counts as no branches. The field then switches
                // to free text with the cursor at the end, but unlike onFail this path does not
                // open the keyboard.
                if(result.optJSONArray("data")!=null){
                    branchText.setInputType(InputType.TYPE_NULL);
                    // fastjson parses the array into BankBranchModel objects, replacing the list
                    // that branchPos and the branch wheel index.
                    bankBranchList = JSON.parseArray(
                            result.optJSONArray("data").toString(),
                            BankBranchModel.class);
                    showBankBranchPop(bankBranchList);
                    
                }else{
                    branchPos = -1;
                    branchText.setInputType(InputType.TYPE_CLASS_TEXT);
                    // Removing the listener stops taps from starting another search while the user
                    // types.
                    branchText.setOnClickListener(null);
                    branchText.setFocusable(true);
                    branchText.setFocusableInTouchMode(true);
                    // Clearing and then requesting focus moves focus onto the field, and
                    // setSelection places the cursor after any existing text.
                    branchText.clearFocus();
                    branchText.requestFocus();
                    branchText.setSelection(branchText.getText().toString().length());
                }
                break;
            case HTTP_EDIT_CARD:
                // The server's msg is shown. Then RESULT_OK, with an intent naming BindBankAct, is
                // handed back to the caller before the screen closes.
                AndroidUtils.Toast(this, result.optString("msg"));
                Intent intent = new Intent(this,BindBankAct.class);
                this.setResult(RESULT_OK, intent);
                this.finish();
                break;
            default:
                break;
        }
        
    }
    /**
     * 显示分支机构pop
     */
    private void showBankBranchPop(final List<BankBranchModel> bankBranchList) {
        // The popup is built once. Later searches only swap the adapter's data, and the confirm
        // handler reads the bankBranchList field, so it always sees the newest list.
        if(branchesPop==null){
            initBankBranchPop(bankBranchList);
        }else{
            bankBranchAdapter.setData(bankBranchList);
        }
        branchesPop.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
    }
    
    
    /**
     * 初始化分支机构列表pop
     */
    private void initBankBranchPop(final List<BankBranchModel> bankBranchList) {
        View branchView = LayoutInflater.from(this).inflate(R.layout.bank_branch_pop_layout, null);
        TextView cancleBtn = (TextView) branchView.findViewById(R.id.bank_branch_cancel);
        TextView confirmBtn = (TextView) branchView.findViewById(R.id.bank_branch_complete);
        TextView handInputBtn = (TextView) branchView.findViewById(R.id.bank_branch_handinput);
        branchWV = (WheelView) branchView.findViewById(R.id.bank_branch_branchlist_wheel);
        branchWV.setVisibleItems(7);
        
        branchesPop = new PopupWindow(branchView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        branchesPop.setOutsideTouchable(true);
        branchesPop.setBackgroundDrawable(new BitmapDrawable());
        branchesPop.setAnimationStyle(R.style.PopAnimation);
        
        bankBranchAdapter = new BankBranchAdapter2(this, bankBranchList);
        branchWV.setViewAdapter(bankBranchAdapter);
        branchWV.setCurrentItem(0);
        // Keeps the field in picker mode while the branch wheel is in use.
        branchText.setInputType(InputType.TYPE_NULL);
        cancleBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                branchesPop.dismiss();
                
            }
        });
        
        //手动输入
        handInputBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                branchesPop.dismiss();
                // The typed branch replaces one picked from the wheel.
                branchPos = -1;
                // Without its click listener the field no longer starts searches, and
                // TYPE_CLASS_TEXT lets the keyboard type into it. showInputMethod then opens the
                // keyboard.
                branchText.setOnClickListener(null);
                branchText.setInputType(InputType.TYPE_CLASS_TEXT);
                branchText.setFocusable(true);
                branchText.setFocusableInTouchMode(true);
                branchText.clearFocus();
                branchText.requestFocus();
                branchText.setSelection(branchText.getText().toString().length());
                showInputMethod(branchText);
            }
        });
        
        confirmBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // branchPos indexes the latest search's list (the field), which editBankCard reads too.
                branchPos = branchWV.getCurrentItem();
                branchText.setText(AddBankCardInfoAct.this.bankBranchList.get(branchPos).getBranch());
                branchesPop.dismiss();
                
            }
        });
    }
    
    /**
     * 
     * 键盘输入
     *
     */
    private void showInputMethod(final EditText editText){
        final InputMethodManager inputManager = (InputMethodManager) 
                getSystemService(INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard without forcing it. The field must already hold focus,
        // which each caller arranges just before this call.
        inputManager.showSoftInput(editText, 0);
    }
    @Override
    public void onFail(int flag, JSONObject result) {
        super.onFail(flag, result);
        // A failed branch search falls back to free text just as an empty result does, and this
        // path also opens the keyboard.
        switch (flag) {
            case HTTP_BRANCH:
                branchPos = -1;
                branchText.setInputType(InputType.TYPE_CLASS_TEXT);
                branchText.setOnClickListener(null);
                branchText.setFocusable(true);
                branchText.setFocusableInTouchMode(true);
                branchText.clearFocus();
                branchText.requestFocus();
                branchText.setSelection(branchText.getText().toString().length());
                showInputMethod(branchText);
                break;

            default:
                break;
        }
        // The server's errmsg is shown for every failed request, including a failed edit, and the
        // screen stays open.
        AndroidUtils.Toast(this, result.optString("errmsg"));
    }
    @Override
    public void onNetError(int flag, String message) {
        super.onNetError(flag, message);
        // Network errors only show the message; no field or position is reset.
        AndroidUtils.Toast(this, message);
    }
    
    /**
     * 显示银行选择pop
     */
    private void showBankPop(){
        // Built on first open from bankList and reused afterwards.
        if(bankPop==null){
            initBankPop();
        }
        
        bankPop.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
    }
    /**
     * 银行选择
     */
    private void initBankPop() {
        View bankView = LayoutInflater.from(this).inflate(R.layout.add_bank_banklist_pop_layout, null);
        TextView cancleBtn = (TextView) bankView.findViewById(R.id.add_bank_banklist_cancel);
        TextView confirmBtn = (TextView) bankView.findViewById(R.id.add_bank_banklist_complete);
        bankWV = (WheelView) bankView.findViewById(R.id.add_bank_banklist_wheel);
        bankWV.setVisibleItems(7);
        
        bankPop = new PopupWindow(bankView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        bankPop.setOutsideTouchable(true);
        bankPop.setBackgroundDrawable(new BitmapDrawable());
        bankPop.setAnimationStyle(R.style.PopAnimation);
        
        bankAdapter = new BankAdapter2(this, bankList);
        bankWV.setViewAdapter(bankAdapter);
        bankWV.setCurrentItem(0);
        
        cancleBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                bankPop.dismiss();
                
            }
        });
        
        confirmBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // bankPos is set from the wheel, and the location block is shown or hidden for the
                // new bank. Province, city and branch picks are kept either way.
                bankPos = bankWV.getCurrentItem();
                bankNameText.setText(bankList.get(bankPos).getName());
                if(isHaveBranch(bankList.get(bankPos).getId())){
                    branchLayout.setVisibility(View.VISIBLE);
                }else{
                    branchLayout.setVisibility(View.GONE);
                }
                bankPop.dismiss();
            }
        });
    }
    
    /**
     * 显示省pop
     */
    private void showProvincePop(){
        // Built once from provinceList and reused afterwards.
        if(provincePop==null){
            initProvincePop();
        }
        
        provincePop.showAtLocation(parentLayout, Gravity.BOTTOM, 0, 0);
    }

    private void initProvincePop() {
        View provinceView = LayoutInflater.from(this).inflate(R.layout.add_bank_province_pop_layout, null);
        TextView cancleBtn = (TextView) provinceView.findViewById(R.id.add_bank_province_cancel);
        TextView confirmBtn = (TextView) provinceView.findViewById(R.id.add_bank_province_complete);
        provinceWV = (WheelView) provinceView.findViewById(R.id.add_bank_province_wheel);
        provinceWV.setVisibleItems(7);
        
        provincePop = new PopupWindow(provinceView, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, true);
        provincePop.setOutsideTouchable(true);
        provincePop.setBackgroundDrawable(new BitmapDrawable());
        provincePop.setAnimationStyle(R.style.PopAnimation);
        
        provinceAdapter = new ProvinceAdapter2(this, provinceList);
        provinceWV.setViewAdapter(provinceAdapter);
        provinceWV.setCurrentItem(0);
        
        cancleBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                provincePop.dismiss();
                
            }
        });
        
        confirmBtn.setOnClickListener(new OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // A new province clears the city: its text and its index into the old list.
                provincePos = provinceWV.getCurrentItem();
                cityPos = -1;
                cityText.setText("");
                // The name is read at the wheel position just stored in provincePos. branchPos and
                // the branch text are left unchanged; only confirming a city clears them.
                provinceText.setText(provinceList.get(provinceWV.getCurrentItem()).getName());
                provincePop.dismiss();
            }
        });
    }
    

}

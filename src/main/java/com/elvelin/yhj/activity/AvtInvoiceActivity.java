/*
 * Collects a company's VAT invoice details in six text fields and five certificate images, and
 * saves them to the server. onCreate wires the two buttons and builds the five UploadingImage
 * slots in a fixed order. It then posts getInvoiceInfo for the logged-in buyer, and onResponse
 * fills the form from any stored type-1 record, keeping that reply as responseEntity. Saving
 * checks every field and slot, then either finishes at once when nothing differs from
 * responseEntity or posts addInvoiceInfo and finishes on a 200 reply. Picked gallery images return
 * through onActivityResult, whose request code is also the slot index.
 */
package com.elvelin.yhj.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.elvelin.yhj.R;
import com.elvelin.yhj.entity.LoginInfo;
import com.elvelin.yhj.entity.ResponseEntity;
import com.elvelin.yhj.network.NetWorkConfig;
import com.elvelin.yhj.utils.SaveInfoUnit;
import com.elvelin.yhj.view.UploadingImage;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

public class AvtInvoiceActivity extends BaseActivity {
	
	/**
	 * Request codes 0 to 4 are also the indexes of the matching slots in upLoadingImages;
	 * onActivityResult relies on this to find the slot for a picked image.
	 */
	private static int REQUEST_LOAD_IMAGE_0=0;
	private static int REQUEST_LOAD_IMAGE_1=1;
	private static int REQUEST_LOAD_IMAGE_2=2;
	private static int REQUEST_LOAD_IMAGE_3=3;
	private static int REQUEST_LOAD_IMAGE_4=4;
	/**
	 * 1,048,576 bytes; a picked file longer than this is rejected with a toast and never reaches a
	 * slot.
	 */
	private static int FILE_MAX_LENGTH=1024*1024;
	
	/**
	 * Result codes sent back to the caller: RESULT_AVT_OK comes with the company name under the
	 * extra "unitName", RESULT_NO comes with no data.
	 */
	public static  int RESULT_AVT_OK=5;
	public static  int RESULT_NO=-1;
	
	private EditText etCompanyName;
	private EditText etIdentifier;
	private EditText etAddress;
	private EditText etTelephone;
	private EditText eBank;
	private EditText etAccount;
	private View back;
	private View saveAvtIncoice;
			
	
	/**
	 * Five slots in a fixed order: business licence, registration certificate, taxpayer
	 * certificate, organization code certificate, bank licence. The save request, the change check
	 * and the populate step all index the list by these positions.
	 */
	private List<UploadingImage> upLoadingImages=new ArrayList<UploadingImage>();
	
	private LoginInfo loginInfo;
	/**
	 * Server record id, left as the empty string until a getInvoiceInfo reply carries one; it is
	 * sent as-is with addInvoiceInfo, so a first save sends an empty id.
	 */
	private String id="";
	/**
	 * Set only after a stored type-1 record has been parsed into the form; non-null means the
	 * server already holds invoice info, and both buttons use this to choose their result.
	 */
	private ResponseEntity responseEntity;
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_avt_invoice);
		
		etCompanyName=(EditText)findViewById(R.id.et_vat_company_name);
		etIdentifier=(EditText)findViewById(R.id.et_vat_identifier);
		etAddress=(EditText)findViewById(R.id.et_vat_address);
		etTelephone=(EditText)findViewById(R.id.et_vat_telephone);
		eBank=(EditText)findViewById(R.id.et_vat_bank);
		etAccount=(EditText)findViewById(R.id.et_vat_bank_account);
		back=findViewById(R.id.back);
		saveAvtIncoice=findViewById(R.id.saveAvtIncoice);
		back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Back reports success only when a stored record was loaded; the name it returns
				// is read from the text field as it stands now.
				if(responseEntity!=null){
					Intent data=new Intent();
					data.putExtra("unitName", etCompanyName.getText().toString().trim());
					setResult(RESULT_AVT_OK, data);
				}else{
					setResult(RESULT_NO);
				}
				finish();
			}
		});
		saveAvtIncoice.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (isAvtIncoiceValid()) {
					if (responseEntity != null && !infoHasChanged()) {// 已经上传过，且信息也没被改变
						Intent data = new Intent();
						data.putExtra("unitName", etCompanyName.getText().toString().trim());
						setResult(RESULT_AVT_OK, data);
						finish();
					} else {// 未上传过或已经上传过，但信息改过
						// Image keys send each slot's returnedFileName, which is either the name
						// loaded from getInvoiceInfo or whatever the slot holds after a new pick;
						// validation has already made sure none is null.
						Map<String, String> params = new HashMap<String, String>();
						params.put("id", id);
						params.put("type", "1"); // 1代表增值税发票
						params.put("unitName", etCompanyName.getText().toString().trim());
						params.put("identityNum", etIdentifier.getText().toString().trim());
						params.put("regAddress", etAddress.getText().toString().trim());
						params.put("regPhone", etTelephone.getText().toString().trim());
						params.put("openBank", eBank.getText().toString().trim());
						params.put("bankAccount", etAccount.getText().toString().trim());
						
						params.put("buyerId", loginInfo.buyerId);
						params.put("businessLicense", upLoadingImages.get(0).returnedFileName);
						params.put("taxCertificate", upLoadingImages.get(1).returnedFileName);
						params.put("taxpayerCertificate", upLoadingImages.get(2).returnedFileName);
						params.put("orgCertificate", upLoadingImages.get(3).returnedFileName);
						params.put("bankLicence", upLoadingImages.get(4).returnedFileName);
						
						// The reply arrives in onResponse tagged addInvoiceInfo, and the activity
						// finishes only there, on status 200.
						requestHelp.submitPost(NetWorkConfig.addInvoiceInfo, params);
						
					}
				}
				
			}
		});
	
		// Slots must exist before the getInvoiceInfo reply is handled, because populating writes
		// into upLoadingImages.get(0) to get(4).
		initUpLoadingImages();
		
		// loginInfo is kept in a field because the save click handler needs buyerId again later.
		loginInfo = SaveInfoUnit.readIsLogin(this);
		Map<String, String> params = new HashMap<String, String>();
		params.put("buyerId", loginInfo.buyerId);
		requestHelp.submitPost(NetWorkConfig.getInvoiceInfo, params);
		
	}
	
	/** 
	 * 已经上传过，但信息改过
	 */
	private boolean infoHasChanged() {
		// All eleven stored values are read before any comparison, so a missing key throws
		// JSONException, is caught, and the method returns false, treating the form as unchanged.
		try {
			String unitName=responseEntity.dataObj.getString("unitName");
			String identityNum=responseEntity.dataObj.getString("identityNum");
			String regAddress=responseEntity.dataObj.getString("regAddress");
			String regPhone=responseEntity.dataObj.getString("regPhone");
			String openBank=responseEntity.dataObj.getString("openBank");
			String bankAccount=responseEntity.dataObj.getString("bankAccount");
			
			String businessLicense=responseEntity.dataObj.getString("businessLicense");
			String taxCertificate=responseEntity.dataObj.getString("taxCertificate");
			String taxpayerCertificate=responseEntity.dataObj.getString("taxpayerCertificate");
			String bankLicence=responseEntity.dataObj.getString("bankLicence");
			String orgCertificate=responseEntity.dataObj.getString("orgCertificate");
			
			// Field text is trimmed but stored values are not, so a stored value with trailing
			// spaces always counts as changed: stored "Acme " against typed "Acme" returns true.
			if(!etCompanyName.getText().toString().trim().equals(unitName)){
				return true;
			}else if(!etIdentifier.getText().toString().trim().equals(identityNum)){
				return true;
			}else if(!etAddress.getText().toString().trim().equals(regAddress)){
				return true;
			}else if(!etTelephone.getText().toString().trim().equals(regPhone)){
				return true;
			}else if(!eBank.getText().toString().trim().equals(openBank)){
				return true;
			}else if(!etAccount.getText().toString().trim().equals(bankAccount)){
				return true;
			}else if(!upLoadingImages.get(0).returnedFileName.equals(businessLicense)){
				return true;
			}else if(!upLoadingImages.get(1).returnedFileName.equals(taxCertificate)){
				return true;
			}else if(!upLoadingImages.get(2).returnedFileName.equals(taxpayerCertificate)){
				return true;
			}else if(!upLoadingImages.get(3).returnedFileName.equals(orgCertificate)){
				return true;
			}else if(!upLoadingImages.get(4).returnedFileName.equals(bankLicence)){
				return true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return  false;
	}

	/**
	 * 判断增值发票信息的合法性
	 */
	private boolean isAvtIncoiceValid() {
		// Checks run in form order and stop at the first blank field, so only one toast shows; a
		// field holding only spaces counts as blank after trim.
		if("".equals(etCompanyName.getText().toString().trim())){
			Toast.makeText(this, 
					getString(R.string.vat_invoice_company_name_nostar)+getString(R.string.valid_is_null), 
					Toast.LENGTH_SHORT).show();
			return false;
		}else if("".equals(etIdentifier.getText().toString().trim())){
			Toast.makeText(this, 
					getString(R.string.vat_invoice_identifier_nostar)+getString(R.string.valid_is_null), 
					Toast.LENGTH_SHORT).show();
			return false;
		}else if("".equals(etAddress.getText().toString().trim())){
			Toast.makeText(this, 
					getString(R.string.vat_invoice_address_nostar)+getString(R.string.valid_is_null), 
					Toast.LENGTH_SHORT).show();
			return false;
		}else if("".equals(etTelephone.getText().toString().trim())){
			Toast.makeText(this, 
					getString(R.string.vat_invoice_telephone_nostar)+getString(R.string.valid_is_null), 
					Toast.LENGTH_SHORT).show();
			return false;
		}else if("".equals(eBank.getText().toString().trim())){
			Toast.makeText(this, 
					getString(R.string.vat_invoice_bank_nostar)+getString(R.string.valid_is_null), 
					Toast.LENGTH_SHORT).show();
			return false;
		}else if("".equals(etAccount.getText().toString().trim())){
			Toast.makeText(this, 
					getString(R.string.vat_invoice_bank_account_nostar)+getString(R.string.valid_is_null), 
					Toast.LENGTH_SHORT).show();
			return false;
		}else{
			// Only runs when all six text fields are filled; the first slot without a
			// returnedFileName decides the message, e.g. slot 2 missing shows the taxpayer
			// certificate name plus the not-uploaded text.
			for(int i=0;i<upLoadingImages.size();i++){
				UploadingImage uImage=upLoadingImages.get(i);
				if(uImage.returnedFileName==null){
					String errorName=null;
					switch (i) {
					case 0:
						errorName=getString(R.string.vat_invoice_license_nostar);
						break;
					case 1:
						errorName=getString(R.string.vat_invoice_registration_certificate_nostar);
						break;
					case 2:
						errorName=getString(R.string.vat_invoice_taxpayer_certificate_nostar);
						break;
					case 3:
						errorName=getString(R.string.vat_invoice_code_certificate_nostar);
						break;
					case 4:
						errorName=getString(R.string.vat_invoice_bank_licence_nostar);
						break;
					// An index past 4 gets no toast, yet the method still returns false for that
					// slot.
					default:
						break;
					}
					if(errorName!=null){
						Toast.makeText(AvtInvoiceActivity.this, 
								errorName+getString(R.string.valid_is_not_uploaded), 
								Toast.LENGTH_SHORT).show();
					}
					return false;
				}
			}
			return true;
		}
	}

	@Override
	public void onResponse(ResponseEntity res) {
		// A non-200 reply only produces a toast for saves; a failed getInvoiceInfo leaves the form
		// empty and responseEntity null, so the next save posts a new record.
		if (res.status == 200) {
			if(res.tag.equals(NetWorkConfig.addInvoiceInfo)){
				Intent data = new Intent();
				data.putExtra("unitName", etCompanyName.getText().toString().trim());
				setResult(RESULT_AVT_OK, data);
				finish();
			}else if (res.tag.equals(NetWorkConfig.getInvoiceInfo)) {
				// The id is taken even when the record is not of type 1, so a later save sends
				// that id although the form was not filled from it.
				getIdIfThereIs(res);
				populateIfHasAvtInfo(res);
			}
		} else {
			if(res.tag.equals(NetWorkConfig.addInvoiceInfo)){
				show(R.string.invoice_uploaded_fail);
			}
		}
	}

	private void getIdIfThereIs(ResponseEntity res) {
		// dataObj is read without a null check; when there is no id key, the field keeps its empty
		// string.
		if (res.dataObj.has("id")) {
			try {
				id=res.dataObj.getString("id");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 若已有增值税发票信息，则自动填充显示出来
	 */
	private void populateIfHasAvtInfo(ResponseEntity res) {
		if(hasAvtInfo(res)){
			resolveResponseDataObjAndPopulate(res);
		}
		
	}
	
	/** 
	 * 判断是否已经填过发票信息
	 */
	private boolean hasAvtInfo(ResponseEntity res){
		boolean result=false;
		try {
			// A record counts only when it has an id and its type is the string "1", the same type
			// value the save request sends; a missing type key throws, is caught, and counts as no
			// record.
			if (res.dataObj.has("id") && "1".equals(res.dataObj.getString("type"))) {
				result=true;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return result;
	}
	
	
	private void resolveResponseDataObjAndPopulate(ResponseEntity res){
		
		// Every value is read before any view is touched and responseEntity is assigned last, so
		// if any of the eleven keys is missing the form stays untouched, the slots keep null names
		// and the activity behaves as if nothing was stored.
		try {
			String unitName=res.dataObj.getString("unitName");
			String identityNum=res.dataObj.getString("identityNum");
			String regAddress=res.dataObj.getString("regAddress");
			String regPhone=res.dataObj.getString("regPhone");
			String openBank=res.dataObj.getString("openBank");
			String bankAccount=res.dataObj.getString("bankAccount");
			
			String businessLicense=res.dataObj.getString("businessLicense");
			String taxCertificate=res.dataObj.getString("taxCertificate");
			String taxpayerCertificate=res.dataObj.getString("taxpayerCertificate");
			String bankLicence=res.dataObj.getString("bankLicence");
			String orgCertificate=res.dataObj.getString("orgCertificate");
			
			etCompanyName.setText(unitName);
			etIdentifier.setText(identityNum);
			etAddress.setText(regAddress);
			etTelephone.setText(regPhone);
			eBank.setText(openBank);
			etAccount.setText(bankAccount);
			
			// Index 3 takes orgCertificate and index 4 takes bankLicence, matching the slot order
			// and the keys in the save request rather than the read order above.
			upLoadingImages.get(0).returnedFileName=businessLicense;
			upLoadingImages.get(1).returnedFileName=taxCertificate;
			upLoadingImages.get(2).returnedFileName=taxpayerCertificate;
			upLoadingImages.get(3).returnedFileName=orgCertificate;
			upLoadingImages.get(4).returnedFileName=bankLicence;
			for(UploadingImage uImage:upLoadingImages){
				// Every slot shows the already-has-data hint, since the slots now carry stored
				// names but no picked bitmap.
				uImage.imageTv.setText("已有数据，点击重传");
				uImage.imageTv.setVisibility(View.VISIBLE);
			}
			responseEntity=res;
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Builds one UploadingImage per certificate from its layout, two background views, image,
	 * caption and caption layout, plus its request code; the locals are reused from block to
	 * block, but each slot gets a fresh backgrounds list.
	 */
	private void initUpLoadingImages(){
		View imageLayout;
		ArrayList<View> backgrounds;
		ImageView image;
		TextView imageTv;
		View imageTvLayout;
		UploadingImage upLoadingImage;
		//营业执照
		imageLayout=(View)findViewById(R.id.vat_invoice_license);
		backgrounds=new ArrayList<View>();
		backgrounds.add((View)findViewById(R.id.vat_invoice_license_bg_layout));
		backgrounds.add((View)findViewById(R.id.vat_invoice_license_bg_camera_layout));
		image=(ImageView)findViewById(R.id.vat_invoice_license_image);
		imageTv=(TextView)findViewById(R.id.vat_invoice_license_text);
		imageTvLayout=(View)findViewById(R.id.vat_invoice_license_text_layout);
		upLoadingImage=new UploadingImage(this, imageLayout, backgrounds, image, imageTv, imageTvLayout, REQUEST_LOAD_IMAGE_0);
		
		//注册证书
		imageLayout=(View)findViewById(R.id.vat_invoice_registration_certificate);
		backgrounds=new ArrayList<View>();
		backgrounds.add((View)findViewById(R.id.vat_invoice_registration_certificate_bg_layout));
		backgrounds.add((View)findViewById(R.id.vat_invoice_registration_certificate_bg_camera_layout));
		image=(ImageView)findViewById(R.id.vat_invoice_registration_certificate_image);
		imageTv=(TextView)findViewById(R.id.vat_invoice_registration_certificate_text);
		imageTvLayout=(View)findViewById(R.id.vat_invoice_registration_certificate_text_layout);
		UploadingImage upLoadingImage_1=new UploadingImage(this, imageLayout, backgrounds, image, imageTv, imageTvLayout, REQUEST_LOAD_IMAGE_1);
		
		//纳税人证书
		imageLayout=(View)findViewById(R.id.vat_invoice_taxpayer_certificate);
		backgrounds=new ArrayList<View>();
		backgrounds.add((View)findViewById(R.id.vat_invoice_taxpayer_certificate_bg_layout));
		backgrounds.add((View)findViewById(R.id.vat_invoice_taxpayer_certificate_bg_camera_layout));
		image=(ImageView)findViewById(R.id.vat_invoice_taxpayer_certificate_image);
		imageTv=(TextView)findViewById(R.id.vat_invoice_taxpayer_certificate_text);
		imageTvLayout=(View)findViewById(R.id.vat_invoice_taxpayer_certificate_text_layout);
		UploadingImage upLoadingImage_2=new UploadingImage(this, imageLayout, backgrounds, image, imageTv, imageTvLayout, REQUEST_LOAD_IMAGE_2);
		
		//组织机构代码证
		imageLayout=(View)findViewById(R.id.vat_invoice_code_certificate);
		backgrounds=new ArrayList<View>();
		backgrounds.add((View)findViewById(R.id.vat_invoice_code_certificate_bg_layout));
		backgrounds.add((View)findViewById(R.id.vat_invoice_code_certificate_bg_camera_layout));
		image=(ImageView)findViewById(R.id.vat_invoice_code_certificate_image);
		imageTv=(TextView)findViewById(R.id.vat_invoice_code_certificate_text);
		imageTvLayout=(View)findViewById(R.id.vat_invoice_code_certificate_text_layout);
		UploadingImage upLoadingImage_3=new UploadingImage(this, imageLayout, backgrounds, image, imageTv, imageTvLayout, REQUEST_LOAD_IMAGE_3);
		
		//银行开户许可证
		imageLayout=(View)findViewById(R.id.vat_invoice_bank_licence);
		backgrounds=new ArrayList<View>();
		backgrounds.add((View)findViewById(R.id.vat_invoice_bank_licence_bg_layout));
		backgrounds.add((View)findViewById(R.id.vat_invoice_bank_licence_bg_camera_layout));
		image=(ImageView)findViewById(R.id.vat_invoice_bank_licence_image);
		imageTv=(TextView)findViewById(R.id.vat_invoice_bank_licence_text);
		imageTvLayout=(View)findViewById(R.id.vat_invoice_bank_licence_text_layout);
		UploadingImage upLoadingImage_4=new UploadingImage(this, imageLayout, backgrounds, image, imageTv, imageTvLayout, REQUEST_LOAD_IMAGE_4);
		
		// The order of these adds must match REQUEST_LOAD_IMAGE_0 to 4, because onActivityResult
		// and the save, compare and populate code index the list by those numbers.
		upLoadingImages.add(upLoadingImage);
		upLoadingImages.add(upLoadingImage_1);
		upLoadingImages.add(upLoadingImage_2);
		upLoadingImages.add(upLoadingImage_3);
		upLoadingImages.add(upLoadingImage_4);
		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data); 
		// Handles only the five image request codes, and only a successful result that carries an
		// Intent.
		if((requestCode==REQUEST_LOAD_IMAGE_0 
				|| requestCode==REQUEST_LOAD_IMAGE_1
				|| requestCode==REQUEST_LOAD_IMAGE_2
				|| requestCode==REQUEST_LOAD_IMAGE_3
				|| requestCode==REQUEST_LOAD_IMAGE_4)
				&& resultCode==RESULT_OK && null != data){
			Uri selectedImage = data.getData();  
	        String[] filePathColumn = { MediaStore.Images.Media.DATA };  
	        // Resolves the Uri to a file path through the MediaStore DATA column; a missing column
	        // or a null path returns without any feedback to the user.
	        Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);  
	        cursor.moveToFirst();  
	  
	        int columnIndex = cursor.getColumnIndex(filePathColumn[0]);  
	        String picturePath = columnIndex < 0 ? null : cursor.getString(columnIndex);  
	        if(picturePath==null){
	        	cursor.close();
	        	return;
	        }
	        
	        File file=new File(picturePath);
	        // Size is checked before type, so a 2 MB .gif gets the size toast, not the format
	        // toast; every early return closes the cursor first.
	        if(file.length()>FILE_MAX_LENGTH){
	        	Toast.makeText(this, "文件不能大于1M", Toast.LENGTH_SHORT).show();
	        	cursor.close();
	        	return;
	        } else if(!isFileImage(file)){
	        	Toast.makeText(AvtInvoiceActivity.this, "文件需为png或jpg格式", Toast.LENGTH_LONG).show();
	        	cursor.close();
	    		return;
	        }
	        
	        cursor.close();
	        
	        // requestCode 0 to 4 is used directly as the slot index; the decoded bitmap is shown
	        // and the slot moves to STATE_PREPARED.
	        UploadingImage upLoadingImage=upLoadingImages.get(requestCode);
	        upLoadingImage.imageBm=BitmapFactory.decodeFile(picturePath);  
	        upLoadingImage.image.setImageBitmap(upLoadingImage.imageBm);  
	        upLoadingImage.enterState(UploadingImage.ImageState.STATE_PREPARED);
	        
		}
	}
	
	private boolean isFileImage(File file) {
		// Only the upper-cased name suffix is checked, not the content: "photo.jpeg" and "X.PNG"
		// pass, while "image.gif" fails.
		String fileName=file.getName().toUpperCase();
		if(fileName.endsWith("JPG") ||
				fileName.endsWith("JPEG") ||
				fileName.endsWith("PNG")){
			return true;
		}else{
			return false;
		}

	}
	
}

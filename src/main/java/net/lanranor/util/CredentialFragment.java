/*
 * Shows a person's credential on a detail screen as one card: a Code 39 barcode of the credential
 * id above three text pairs. newInstance copies the person's fields into the arguments Bundle, and
 * onCreateView reads them back from there to build the views. addBarcodeImageView renders the id
 * through encodeAsBitmap into an ImageView. It then sets the view's height from the screen width,
 * keeping the 300 by 100 aspect ratio.
 */
package net.lanranor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.util.EnumMap;
import java.util.Map;

import net.lanranor.R;
import net.lanranor.model.Person;

public class CredentialFragment extends DetailFragment {
	/**
	 * ARGB colors for set and unset barcode modules; alpha is full, so the bitmap is opaque.
	 */
	private static final int WHITE = 0xFFFFFFFF;
	private static final int BLACK = 0xFF000000;
	/**
	 * Requested barcode size in pixels; setBarcodeImageSizeProportion also uses this pair as a 1:3
	 * height-to-width ratio.
	 */
	private static final float BARCODE_IMAGE_SIZE_WIDTH = 300;
	private static final float BARCODE_IMAGE_SIZE_HEIGHT = 100;

	private ImageView mBarcodeImageView;
	private static final String PERSON_NAME = "personName";
	private static final String PERSON_EMAIL = "personEmail";
	private static final String PERSON_COMPANY = "personCompany";
	private static final String PERSON_JOB_TITLE = "personJob";
	private static final String PERSON_CREDENTIAL_ID = "personCredentialId";
	private LinearLayout mCardView;
	private Context mContext;

	/**
	 * The fields go into the arguments Bundle rather than instance fields because the framework
	 * keeps arguments when it recreates a fragment.
	 */
	public static CredentialFragment newInstance(Person person) {
		CredentialFragment credentialFragment = new CredentialFragment();
		Bundle args = new Bundle();
		args.putString(PERSON_CREDENTIAL_ID, person.getCredentialId());
		args.putString(PERSON_NAME, person.getName());
		args.putString(PERSON_EMAIL, person.getMail());
		args.putString(PERSON_COMPANY, person.getCompanyName());
		args.putString(PERSON_JOB_TITLE, person.getJobTitle());
		credentialFragment.setArguments(args);
		return credentialFragment;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mInflater = inflater;
		this.mContext = container.getContext();

		getBaseActivity().configureActionBar(ResourceManager.getString(R.string.login_credential_proof_title));
		View view = mInflater.inflate(R.layout.fragment_entity_detail_information, container, false);

		mLinearLayoutInformation = (LinearLayout) view.findViewById(R.id.linearLayoutInformation);

		// The barcode is added to the card before addCredentialInfoCard runs, so it sits above the
		// text pairs.
		mCardView = addCard();
		mCardView.addView(addBarcodeImageView());
		addCredentialInfoCard();

		return view;
	}

	/**
	 * Padding is applied only when encoding doesn't throw. Layout params must be set before
	 * setBarcodeImageSizeProportion, which reads and changes their height. A null id or a failed
	 * encoding leaves an empty image view of that height.
	 */
	private ImageView addBarcodeImageView() {
		mBarcodeImageView = new ImageView(this.mContext);

		try {
			Bitmap bitmap = encodeAsBitmap(
					getArguments().getString(PERSON_CREDENTIAL_ID),
					BarcodeFormat.CODE_39, (int)(BARCODE_IMAGE_SIZE_WIDTH),
					(int)(BARCODE_IMAGE_SIZE_HEIGHT));
			mBarcodeImageView.setImageBitmap(bitmap);
			mBarcodeImageView.setPadding((int)(getContext().getResources().getDimension(R.dimen.home_cardMarginVertical)),
					(int)(getContext().getResources().getDimension(R.dimen.margin_size_large)),
					(int)(getContext().getResources().getDimension(R.dimen.home_cardMarginVertical)), 0);
		} catch (WriterException e) {
			e.printStackTrace();
		}

		mBarcodeImageView.setLayoutParams(new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT));
		setBarcodeImageSizeProportion();

		return mBarcodeImageView;
	}

	private void addCredentialInfoCard() {
		addText(mCardView, getArguments().getString(PERSON_NAME), getArguments().getString(PERSON_EMAIL));
		addText(mCardView, getArguments().getString(PERSON_COMPANY), getArguments().getString(PERSON_JOB_TITLE));
		addText(mCardView, ResourceManager.getString(R.string.login_credential_id_title), getArguments().getString(PERSON_CREDENTIAL_ID));
	}


	/**
	 * Takes the default display's width and multiplies it by 100/300 to get the view height; a
	 * 1080-pixel-wide screen gives 360 pixels.
	 */
	private void setBarcodeImageSizeProportion() {
		WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		float bannerImageProportion = (float)BARCODE_IMAGE_SIZE_HEIGHT/(float)BARCODE_IMAGE_SIZE_WIDTH;
		float height =  width * bannerImageProportion;
		mBarcodeImageView.getLayoutParams().height = (int)(height);
		// The layout params were changed in place, so the view has to be laid out again to pick up
		// the new height.
		mBarcodeImageView.requestLayout();
	}

	/**
	 * Returns null when contents is null or the writer throws IllegalArgumentException; a
	 * WriterException goes to the caller. The matrix may differ from the requested size, so the
	 * bitmap takes the matrix's own width and height.
	 */
	Bitmap encodeAsBitmap(String contents, BarcodeFormat format, int imgWidth, int imgHeight) throws WriterException {
		if (contents == null) {
			return null;
		}

		Map<EncodeHintType, Object> hints = null;
		String encoding = guessAppropriateEncoding(contents);
		if (encoding != null) {
			hints = new EnumMap<>(EncodeHintType.class);
			hints.put(EncodeHintType.CHARACTER_SET, encoding);
		}
		MultiFormatWriter writer = new MultiFormatWriter();
		BitMatrix result;
		try {
			result = writer.encode(contents, format, imgWidth, imgHeight, hints);
		} catch (IllegalArgumentException iae) {
			// Unsupported format
			return null;
		}

		int width = result.getWidth();
		int height = result.getHeight();
		// Row-major buffer: module (x, y) lands at y * width + x, so x 5 on row 2 of a 300-wide
		// matrix is index 605. This matches the stride passed to setPixels.
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			int offset = y * width;
			for (int x = 0; x < width; x++) {
				pixels[offset + x] = result.get(x, y) ? BLACK : WHITE;
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.setPixels(pixels, 0, width, 0, 0, width, height);
		return bitmap;
	}

	/**
	 * Returns "UTF-8" at the first char above 0xFF, else null, so that no character-set hint is
	 * passed. "€" (0x20AC) selects UTF-8, while "é" (0xE9) does not, and empty input yields null.
	 */
	private static String guessAppropriateEncoding(CharSequence contents) {
		// Very crude at the moment
		for (int i = 0; i < contents.length(); i++) {
			if (contents.charAt(i) > 0xFF) {
				return "UTF-8";
			}
		}
		return null;
	}
}

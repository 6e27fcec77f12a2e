/*
 * Maps a COUNCIL row keyed by councilid, holding a name, a minimum minutes value and a logo blob;
 * a Council can also be built from a CustomerAccountBean. Equality, filtering, list text and the
 * map key all come from councilid and councilname. The logo bytes are decoded into a Bitmap on the
 * first getBitmap call and cached in a field that has no column annotation.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.util.ArrayList;
import java.util.List;

import my.com.pririvo.annotations.Column;
import my.com.pririvo.annotations.PrimaryKey;
import my.com.pririvo.annotations.Table;
import my.com.pririvo.ecoupon.parking.components.FilterableItem;
import my.com.pririvo.ecoupon.parking.components.Mappable;
import my.com.pririvo.ecoupon.parking.components.MultiLineItem;

@Table(Council.TABLE_NAME)
public class Council implements MultiLineItem, FilterableItem, Mappable {
	public static final String TABLE_NAME = "COUNCIL";

	@Column(name = "logo", type = Column.TYPE.BLOB)
	private byte[] logo;

	private Bitmap bitmap;

	@PrimaryKey
	@Column(name = "councilid", type = Column.TYPE.VARCHAR, length = 10, nullable = false)
	private String councilid;

	/**
	 * Takes the logo from logoBytes rather than the logo string, and mintime becomes minMinutes.
	 */
	public Council(CustomerAccountBean accBean) {
		setLogo(accBean.getLogoBytes());
		setCouncilid(accBean.getCouncilid());
		setCouncilname(accBean.getCouncilname());
		setMinMinutes(accBean.getMintime());
	}

	/**
	 * Builds one Council per bean and keeps the input order; an empty list gives an empty list.
	 */
	public static List<Council> toCouncilList(List<CustomerAccountBean> accBeans) {
		List<Council> councils = new ArrayList<>();
		for (CustomerAccountBean accBean : accBeans) {
			councils.add(new Council(accBean));
		}
		return councils;
	}

	@Column(name = "councilname", type = Column.TYPE.VARCHAR, length = 50, nullable = false)
	private String councilname;

	@Column(name = "min_minutes", type = Column.TYPE.INT, nullable = false)
	private Integer minMinutes;

	public Council() {
	}

	public byte[] getLogo() {
		return logo;
	}

	public void setLogo(byte[] logo) {
		this.logo = logo;
	}

	public String getCouncilid() {
		return councilid;
	}

	public void setCouncilid(String councilid) {
		this.councilid = councilid;
	}

	public String getCouncilname() {
		return councilname;
	}

	public void setCouncilname(String councilname) {
		this.councilname = councilname;
	}

	public Integer getMinMinutes() {
		return minMinutes;
	}

	public void setMinMinutes(Integer minMinutes) {
		this.minMinutes = minMinutes;
	}

	public String toString() {
		return councilname;
	}

	@Override
	public String[] getTextArray() {
		return new String[] { councilname, councilid };
	}

	/**
	 * Two councils are equal when their councilids are equal, whatever their names or logos.
	 */
	public boolean equals(Object another) {
		if (another == null || !(another instanceof Council)) {
			return false;
		}
		Council c = (Council) another;
		return this.getCouncilid().equals(c.getCouncilid());
	}

	/**
	 * Uses the same case-insensitive substring test as Area, over councilid and councilname.
	 */
	@Override
	public boolean include(CharSequence key) {
		String lowerKey = key.toString().toLowerCase();
		return this.councilid.toLowerCase().contains(lowerKey)
				|| this.councilname.toLowerCase().contains(lowerKey);
	}

	@Override
	public String getKey() {
		return getCouncilid();
	}

	/**
	 * Setting inScaled to false decodes the image at its own pixel size, with no density scaling.
	 * Once a bitmap is cached, setLogo does not refresh it; if decoding returns null, the next
	 * call decodes again.
	 */
	public Bitmap getBitmap() {
		if (bitmap == null) {
			BitmapFactory.Options option = new BitmapFactory.Options();
			option.inScaled = false;
			bitmap = BitmapFactory.decodeByteArray(logo, 0, logo.length, option);
		}
		return bitmap;
	}
}

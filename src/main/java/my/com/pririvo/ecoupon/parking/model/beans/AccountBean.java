package my.com.pririvo.ecoupon.parking.model.beans;

import my.com.pririvo.annotations.Column;
import my.com.pririvo.annotations.PrimaryKey;
import my.com.pririvo.annotations.Table;

/**
 * An account stored on the device, looked up by its IC number (the "ic" column of
 * DBHelper.getICConditions).
 */
@Table(AccountBean.TABLE_NAME)
public class AccountBean {
    public static final String TABLE_NAME = "ACCOUNT";

    /**
     * The IC is the primary key, so the table keeps at most one account per IC, of up to 20
     * characters.
     */
    @PrimaryKey
    @Column(name = "ic", type = Column.TYPE.VARCHAR, length = 20, nullable = false)
    private String ic;
}

/*
 * Maps a CUSTOMER row of eight VARCHAR columns, covering customer id and name through contact,
 * device and token values, each with a declared length. Unlike Area and Council, it marks no
 * primary key and sets no nullable flag, so every column takes the annotation defaults. It is
 * Serializable with no declared serialVersionUID, so the runtime derives one from the class shape,
 * and any change to its members breaks reading older serialized forms.
 */
package my.com.pririvo.ecoupon.parking.model.beans;

import java.io.Serializable;

import my.com.pririvo.annotations.Column;
import my.com.pririvo.annotations.Table;

@Table(Customer.TABLE_NAME)
public class Customer implements Serializable {
    public static final String TABLE_NAME = "CUSTOMER";

    @Column(name = "custid", type = Column.TYPE.VARCHAR, length = 10)
    private String custid;

    @Column(name = "custname", type = Column.TYPE.VARCHAR, length = 150)
    private String custname;

    @Column(name = "pwd", type = Column.TYPE.VARCHAR, length = 130)
    private String pwd;

    @Column(name = "mobilenum", type = Column.TYPE.VARCHAR, length = 15)
    private String mobilenum;

    @Column(name = "email", type = Column.TYPE.VARCHAR, length = 100)
    private String email;

    @Column(name = "simnum", type = Column.TYPE.VARCHAR, length = 20)
    private String simnum;

    @Column(name = "imeinum", type = Column.TYPE.VARCHAR, length = 20)
    private String imeinum;

    @Column(name = "token", type = Column.TYPE.VARCHAR, length = 200)
    private String token;

    public String getCustid() {
        return custid;
    }

    public void setCustid(String custid) {
        this.custid = custid;
    }

    public String getCustname() {
        return custname;
    }

    public void setCustname(String custname) {
        this.custname = custname;
    }

    public String getPwd() {
        return pwd;
    }

    public void setPwd(String pwd) {
        this.pwd = pwd;
    }

    public String getMobilenum() {
        return mobilenum;
    }

    public void setMobilenum(String mobilenum) {
        this.mobilenum = mobilenum;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getSimnum() {
        return simnum;
    }

    public void setSimnum(String simnum) {
        this.simnum = simnum;
    }

    public String getImeinum() {
        return imeinum;
    }

    public void setImeinum(String imeinum) {
        this.imeinum = imeinum;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}

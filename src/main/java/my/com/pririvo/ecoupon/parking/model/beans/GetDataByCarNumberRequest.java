package my.com.pririvo.ecoupon.parking.model.beans;

/**
 * Body of the compound lookup: the car number to look up.
 */
public class GetDataByCarNumberRequest {
    /**
     * This request and its credentials have only setters: they are built to be sent, never read
     * back.
     */
    private String no;

    public void setNo(String no) {
        this.no = no;
    }

    /**
     * The user id and password of the compound service.
     */
    public static class UserCredentials {
        private String userid;
        private String password;

        public void setUserid(String userid) {
            this.userid = userid;
        }

        public void setPassword(String password) {
            this.password = password;
        }
    }
}

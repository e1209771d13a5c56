/*
 * Holds one user's profile as a plain data object. Each value is a private field reached through a
 * matching getter and setter, with no checks, defaults or conversion, so any field left unset
 * stays null. All fields are Strings except BaoZhengJin, a boxed Double. Values such as Money,
 * OrderNum, RegTime and LastTime stay raw text, so callers must parse them. toString joins most
 * fields into one line and does not call super.toString, so nothing from BaseEntity appears in its
 * output.
 */
package com.lanlavo.momo.bean;

public class User extends BaseEntity {
    /**
     * Its upper-case name is kept as is in getID and setID; setID needs the this. prefix because
     * its parameter has the same name.
     */
    private String ID;
    private String UserName; //用户名称
    private String Email;//邮箱  如有则填写，没有的话无需填写

    private String XingMing; //真实姓名
    private String Tel; //手机号
    private String Pass; //密码
    /**
     * Kept in whatever text form the caller supplies; nothing in this class parses, orders or
     * compares it.
     */
    private String RegTime; //注册时间
    private String LastTime;//最后登陆时间
    private String Sheng; //省
    private String Shi; //市
    private String Xian; //县


    private String ServiceType;//服务类型

    private String GongZhong;//工种

    /**
     * Held as text rather than a number, so a value like "12" is never checked or converted here.
     */
    private String OrderNum;//工单量
    private String Money;//余额
    private String Face;//头像 如果没有默认即可

    /**
     * Held as a String with no comment of its own; the class accepts any text for it and applies
     * no rule.
     */
    private String IsRenZheng;

    private String JinJi_XingMing;//紧急人姓名
    private String JinJi_Tel;//急急人电话
    private String QQ;//QQ

    private String WeiXin;//微信
    private String PassMoney;//押金
    private String ShenFenZheng;//身份证验证

    private String JiaTingDiZhi;//家庭地址
    private String IMEI;//手机识别码  无需填写

    /**
     * These three are declared in the order Sheng, Xian, Shi, unlike Sheng, Shi, Xian above, and
     * toString follows each group's declaration order.
     */
    private String SM_Sheng;
    private String SM_Xian;
    private String SM_Shi;
    /**
     * The only field that is not a String: a boxed Double, so it can be null. toString prints it
     * without the quotes put around the String values, giving BaoZhengJin=12.5 or
     * BaoZhengJin=null.
     */
    private Double BaoZhengJin;
    /**
     * sfzImg1 and sfzImg have getters and setters but are left out of toString, so their values
     * never show in its output.
     */
    private String sfzImg1;//必录  如果失败  请为空
    private String sfzImg;//必录  如果失败  请为空

    public String getSfzImg1() {
        return sfzImg1;
    }

    public void setSfzImg1(String sfzImg1) {
        this.sfzImg1 = sfzImg1;
    }

    public String getSfzImg() {
        return sfzImg;
    }

    public void setSfzImg(String sfzImg) {
        this.sfzImg = sfzImg;
    }

    public String getID() {
        return ID;
    }

    public void setID(String ID) {
        this.ID = ID;
    }

    public String getUserName() {
        return UserName;
    }

    /**
     * The parameter userName differs in case from the field UserName, so the bare assignment
     * reaches the field. Renaming the parameter to match the field would silently assign it to
     * itself.
     */
    public void setUserName(String userName) {
        UserName = userName;
    }

    public String getEmail() {
        return Email;
    }

    public void setEmail(String email) {
        Email = email;
    }

    public String getXingMing() {
        return XingMing;
    }

    public void setXingMing(String xingMing) {
        XingMing = xingMing;
    }

    public String getTel() {
        return Tel;
    }

    public void setTel(String tel) {
        Tel = tel;
    }

    public String getPass() {
        return Pass;
    }

    public void setPass(String pass) {
        Pass = pass;
    }

    public String getRegTime() {
        return RegTime;
    }

    public void setRegTime(String regTime) {
        RegTime = regTime;
    }

    public String getLastTime() {
        return LastTime;
    }

    public void setLastTime(String lastTime) {
        LastTime = lastTime;
    }

    public String getSheng() {
        return Sheng;
    }

    public void setSheng(String sheng) {
        Sheng = sheng;
    }

    public String getShi() {
        return Shi;
    }

    public void setShi(String shi) {
        Shi = shi;
    }

    public String getXian() {
        return Xian;
    }

    public void setXian(String xian) {
        Xian = xian;
    }

    public String getServiceType() {
        return ServiceType;
    }

    public void setServiceType(String serviceType) {
        ServiceType = serviceType;
    }

    public String getGongZhong() {
        return GongZhong;
    }

    public void setGongZhong(String gongZhong) {
        GongZhong = gongZhong;
    }

    public String getOrderNum() {
        return OrderNum;
    }

    public void setOrderNum(String orderNum) {
        OrderNum = orderNum;
    }

    public String getMoney() {
        return Money;
    }

    public void setMoney(String money) {
        Money = money;
    }

    public String getFace() {
        return Face;
    }

    public void setFace(String face) {
        Face = face;
    }

    public String getIsRenZheng() {
        return IsRenZheng;
    }

    public void setIsRenZheng(String isRenZheng) {
        IsRenZheng = isRenZheng;
    }

    public String getJinJi_XingMing() {
        return JinJi_XingMing;
    }

    public void setJinJi_XingMing(String jinJi_XingMing) {
        JinJi_XingMing = jinJi_XingMing;
    }

    public String getJinJi_Tel() {
        return JinJi_Tel;
    }

    public void setJinJi_Tel(String jinJi_Tel) {
        JinJi_Tel = jinJi_Tel;
    }

    public String getQQ() {
        return QQ;
    }

    /**
     * The parameter shares the field's name, so this. is required; without it the assignment would
     * only overwrite the parameter.
     */
    public void setQQ(String QQ) {
        this.QQ = QQ;
    }

    public String getWeiXin() {
        return WeiXin;
    }

    public void setWeiXin(String weiXin) {
        WeiXin = weiXin;
    }

    public String getPassMoney() {
        return PassMoney;
    }

    public void setPassMoney(String passMoney) {
        PassMoney = passMoney;
    }

    public String getShenFenZheng() {
        return ShenFenZheng;
    }

    public void setShenFenZheng(String shenFenZheng) {
        ShenFenZheng = shenFenZheng;
    }

    public String getJiaTingDiZhi() {
        return JiaTingDiZhi;
    }

    public void setJiaTingDiZhi(String jiaTingDiZhi) {
        JiaTingDiZhi = jiaTingDiZhi;
    }

    public String getIMEI() {
        return IMEI;
    }

    public void setIMEI(String IMEI) {
        this.IMEI = IMEI;
    }

    public String getSM_Sheng() {
        return SM_Sheng;
    }

    public void setSM_Sheng(String SM_Sheng) {
        this.SM_Sheng = SM_Sheng;
    }

    public String getSM_Xian() {
        return SM_Xian;
    }

    public void setSM_Xian(String SM_Xian) {
        this.SM_Xian = SM_Xian;
    }

    public String getSM_Shi() {
        return SM_Shi;
    }

    public void setSM_Shi(String SM_Shi) {
        this.SM_Shi = SM_Shi;
    }

    public Double getBaoZhengJin() {
        return BaoZhengJin;
    }

    /**
     * Accepts null as well as any number, since the boxed type is stored unchanged.
     */
    public void setBaoZhengJin(Double baoZhengJin) {
        BaoZhengJin = baoZhengJin;
    }

    @Override
    public String toString() {
        // Builds one line of the form User{ID='...', UserName='...', ...}. A null String field
        // prints as 'null' inside quotes, so it reads the same as the literal text null.
        return "User{" +
                "ID='" + ID + '\'' +
                ", UserName='" + UserName + '\'' +
                ", Email='" + Email + '\'' +
                ", XingMing='" + XingMing + '\'' +
                ", Tel='" + Tel + '\'' +
                ", Pass='" + Pass + '\'' +
                ", RegTime='" + RegTime + '\'' +
                ", LastTime='" + LastTime + '\'' +
                ", Sheng='" + Sheng + '\'' +
                ", Shi='" + Shi + '\'' +
                ", Xian='" + Xian + '\'' +
                ", ServiceType='" + ServiceType + '\'' +
                ", GongZhong='" + GongZhong + '\'' +
                ", OrderNum='" + OrderNum + '\'' +
                ", Money='" + Money + '\'' +
                ", Face='" + Face + '\'' +
                ", IsRenZheng='" + IsRenZheng + '\'' +
                ", JinJi_XingMing='" + JinJi_XingMing + '\'' +
                ", JinJi_Tel='" + JinJi_Tel + '\'' +
                ", QQ='" + QQ + '\'' +
                ", WeiXin='" + WeiXin + '\'' +
                ", PassMoney='" + PassMoney + '\'' +
                ", ShenFenZheng='" + ShenFenZheng + '\'' +
                ", JiaTingDiZhi='" + JiaTingDiZhi + '\'' +
                ", IMEI='" + IMEI + '\'' +
                ", SM_Sheng='" + SM_Sheng + '\'' +
                ", SM_Xian='" + SM_Xian + '\'' +
                ", SM_Shi='" + SM_Shi + '\'' +
                ", BaoZhengJin=" + BaoZhengJin +
                '}';
    }
}

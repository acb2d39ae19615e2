/*
 * Holds one apprentice record as public fields with no behaviour, mixing user, teacher, money and
 * location data. Each field keeps Java's default, 0 or null, until a caller assigns it.
 */
package com.cms.peixun.bean.apprentice;

public class Apprentice {

  public long ApprenticeId;
  public int UserId;
  public String CreateTime;
  public String MobilePhone;
  public String UserName;
  public int Sex;
  public String Avatar;
  public String DepartName;
  public int Status;
  public String Trade;
  public String DepartManager;
  public String City;
  public String Hometown;
  public String CurrentAddress;
  public String Reason;
  public int AdminVerifyStatus;
  public int TeacherUserId;
  public int IsTeacher;
  public int Money;
  public int BuyMoney;
  public int TeacherGrade;
  public int BuyNumber;
  public int Commission;
  public int ExpertType;
  public String UpdateTime;
  public int InviteUserId;
  public String Field;
  public String PinYin;
  public String Province;
  /**
   * Unlike the other fields this name starts lower-case, so any code that maps fields by name must
   * use rowId exactly.
   */
  public int rowId;

}

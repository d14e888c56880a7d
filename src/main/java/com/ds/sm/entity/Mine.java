/*
 * Flat profile snapshot of a user: personal details, body measures, company and office fields with
 * _en variants, month and overall finish counts, kaluli and vigor value, and a body test id and
 * total. All of these are strings.
 */
package com.ds.sm.entity;

public class Mine {
    public String nickname;
    public String cwid;
    public String picture;
    public String age;
    public String gender;
    public String birthday;
    public String phone;
    public String zipcode;
    public String realname;
    public String weight;
    public String height;
    public String company_name;
    public String company_id;
    public String office;
    public String office_en;
    public String office_address;
    public String office_addess_en;

    public String current_month_finish_times;
    public String kaluli;
    public String vigor_value;
    public String finish_times;

    public String body_test_id;
    public String body_test_total;
}

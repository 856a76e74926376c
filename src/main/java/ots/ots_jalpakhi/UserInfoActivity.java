/*
 * Reads the registration details saved through SharedPrefManager and shows them in five text
 * views, one per field.
 */
package ots.ots_jalpakhi;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import ots.ots_jalpakhi.helpers.SharedPrefManager;

public class UserInfoActivity extends AppCompatActivity {

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_userinfo);

        TextView pnumTV = findViewById(R.id.uinfo_id);
        TextView codeTV = findViewById(R.id.uinfo_code);
        TextView islandTV = findViewById(R.id.uinfo_island);
        TextView hotelTV = findViewById(R.id.uinfo_hotel);
        TextView dateTV = findViewById(R.id.uinfo_valid);

        // Indices 0 to 4 hold number, code, hotel label, date and island label, the order
        // RegistrationActivity passes to saveUserInfo; the array must have at least five entries.
        String userprefs[] = SharedPrefManager.getInstance(this).getUserInfo();
        String pnum, code, hotel, date, island;
        pnum = userprefs[0];
        code = userprefs[1];
        hotel = userprefs[2];
        date = userprefs[3];
        island = userprefs[4];
        pnumTV.setText(pnum);
        codeTV.setText(code);
        islandTV.setText(island);
        hotelTV.setText(hotel);
        dateTV.setText(date);
    }
}

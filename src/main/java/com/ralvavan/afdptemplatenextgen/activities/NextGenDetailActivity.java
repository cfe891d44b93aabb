package com.ralvavan.afdptemplatenextgen.activities;

import android.support.v7.app.AppCompatActivity;

/**
 * Detail screen of a store item, opened for the item a push notification announces.
 */
public class NextGenDetailActivity extends AppCompatActivity {
}

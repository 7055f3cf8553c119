/*
 * Reuses the first signage screen unchanged as a separate activity class.
 */
package com.valtabex.queq.activity.signage;

public class SignageScreenSecondActivity extends SignageScreenFirstActivity {
}

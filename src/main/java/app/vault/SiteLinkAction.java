/*
 * Opens one of two fixed web pages through the owning DocumentAuthActivity when invoked as a
 * no-argument Kotlin function; the integer code given at construction chooses which page.
 */
package app.vault;

import au.com.alleza.DocumentAuthActivity;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;

public final class SiteLinkAction implements Function0 {
   public final int action;
   public final DocumentAuthActivity activity;

   public SiteLinkAction(DocumentAuthActivity docAuthActivity, int i) {
      this.action = i;
      this.activity = docAuthActivity;
   }

   @Override
   public final Object invoke() {
      DocumentAuthActivity docAuthActivity = this.activity;
      switch(action) {
         // Code 0 opens the login page. Any other code goes to the default branch and opens the
         // site's home page.
         case 0: {
            final int i = DocumentAuthActivity.DEFAULT_CODE;
            docAuthActivity.openUrl("https://login.vaultapp.example/");
            return Unit.INSTANCE;
         }
         default: {
            final int i = DocumentAuthActivity.DEFAULT_CODE;
            docAuthActivity.openUrl("https://vaultapp.example/");
            return Unit.INSTANCE;
         }
      }
   }
}

/*
 * Describes, as read by Simple XML, which wallets exist under a WalletPreferences root and which
 * fields each one carries. The outer class holds the optional Wallets list; each nested entry has
 * only getters, so its flags are filled by deserialization alone.
 */
package com.brilavik.model.client.xml.wallet;

import java.util.List;

import org.simpleframework.xml.Attribute;
import org.simpleframework.xml.Element;
import org.simpleframework.xml.ElementList;
import org.simpleframework.xml.Root;

@Root(name="WalletPreferences")
public class WalletSkeleton {

   @ElementList(name="Wallets", required=false)
   private List<WalletEntrySkeleton> walletEntries;

   public List<WalletEntrySkeleton> getWalletEntries() {
      return this.walletEntries;
   }

   public void setWalletEntries(List<WalletEntrySkeleton> walletEntries) {
      this.walletEntries = walletEntries;
   }

   @Root(name="Wallet")
   public static class WalletEntrySkeleton {

      @Attribute(name="name", required=true)
      private String name;

      @Attribute(name="type", required=true)
      private int type;

      @Element(name="unique", required=true)
      private boolean unique;

      /**
       * The four field flags below are optional and default to false when their element is
       * missing, unlike unique, which must be present.
       */
      @Element(name="username", required=false)
      private boolean username = false;

      @Element(name="password", required=false)
      private boolean password = false;

      @Element(name="cardnumber", required=false)
      private boolean cardnumber = false;

      @Element(name="lastname", required=false)
      private boolean lastname = false;

      public String getName() {
         return this.name;
      }

      public int getType() {
         return this.type;
      }

      public boolean isUnique() {
         return this.unique;
      }

      public boolean isUsername() {
         return this.username;
      }

      public boolean isPassword() {
         return this.password;
      }

      public boolean isCardnumber() {
         return this.cardnumber;
      }

      public boolean isLastName() {
         return this.lastname;
      }

      /**
       * Returns only the name, so an entry prints as its name.
       */
      public String toString() {
         return this.name;
      }
   }
}

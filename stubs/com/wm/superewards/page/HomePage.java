// Stand-in for the offer-wall SDK's missing com.wm.superewards.page.HomePage, the wall's first page
// (an empty OfferPage: there is no offer server).
package com.wm.superewards.page;

public class HomePage extends OfferPage {
}

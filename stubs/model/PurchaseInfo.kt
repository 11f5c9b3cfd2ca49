// Stand-in for the Play billing helper library's purchase model.
package model

class Purchase(val products: List<String>, val purchaseToken: String)

class PurchaseInfo(val purchase: Purchase)

// Stand-in for the barcode scanner library's contact address (not served here).
package vision

class AddressData(val addressLines: Array<String>?)

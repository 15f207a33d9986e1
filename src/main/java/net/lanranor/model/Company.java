/*
 * Holds a company with contact details, places and grouped related entities, and loads it from the
 * app database in two shapes. retrieveAllData builds lightweight rows for one page of a list,
 * turning flag columns into placeholder bookmarks and adding at most one category each.
 * retrieveData reads one full company, then fills its categories, bookmarks, places, hyperlinks
 * and the ongoing, product and person groups through further queries, keeping the main cursor open
 * until the end.
 */
package net.lanranor.model;

import android.database.Cursor;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import net.lanranor.database.AppgradeDatabase;

public class Company extends Entity {
	
    public static final String ENTITY = "company";
    public static final String TYPE_EXHIBITOR = "exhibitor";

    private String address;
	private String phone;
	private String email;
	private String site;
	private boolean premium;
	private String placeName;
	/**
	 * Set only by the list read, from the product_count column.
	 */
	private long productCount;
	private List<Long> product;
	private ArrayList<Place> place;
	/**
	 * Related entities grouped by a string key, filled only by retrieveData.
	 */
	private HashMap<String, List<Entity>> onGoings;
	private HashMap<String, List<Entity>> products;
	private HashMap<String, List<Entity>> persons;
	
    public Company() {
        super(ENTITY);
    }

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String email) {
		this.email = email;
	}
	
	public String getSite() {		 
		 return site;
	}

	public void setSite(String site) {		 
		this.site = site;

		if (!TextUtils.isEmpty(site) && !site.startsWith("http://") && !site.startsWith("https://"))
			this.site = "http://" + site;
	}

	public boolean isPremium() {
		return premium;
	}

	public void setPremium(boolean premium) {
		this.premium = premium;
	}

	public String getPlaceName() {
		return placeName;
	}

	public void setPlaceName(String placeName) {
		this.placeName = placeName;
	}

	public List<Long> getProduct() {
		return product;
	}

	public void setProduct(List<Long> product) {
		this.product = product;
	}

	public ArrayList<Place> getPlace() {
		return place;
	}

	public void setPlace(ArrayList<Place> place) {
		this.place = place;
	}

	/**
	 * When normal is false every filter argument is ignored and the query runs with recommendation
	 * forced on and empty complement, category ids and search, while page and listType still
	 * apply.
	 */
	public static ArrayList<Company> retrieveAllData(long page, boolean normal, String listType, String queryComplement, boolean isFavorite, boolean isRecommendation, String categoryIds, String search) {
		ArrayList<Company> data = new ArrayList<Company>();
		Cursor cr = null;
			if (normal) {
				cr = AppgradeDatabase.getInstance().retrieveAllCompaniesByType(page, listType, queryComplement, isFavorite, isRecommendation, categoryIds, search);
			} else {
				cr = AppgradeDatabase.getInstance().retrieveAllCompaniesByType(page, listType, "", false, true, "", "");
			}
			
			while (cr.moveToNext()) {
				Company company = new Company();
				company.setId(cr.getLong(cr.getColumnIndex("_id")));
				company.setPhoto(cr.getString(cr.getColumnIndex("photo")));
				company.setName(cr.getString(cr.getColumnIndex("name")));
				company.setProductCount(cr.getLong(cr.getColumnIndex("product_count")));
				
				company.setPremium(cr.getInt(cr.getColumnIndex("premium")) == 1);

				// Both collections are created empty here, so list rows never return null
				// categories or bookmarks.
				company.setCategory(new ArrayList<Category>());
				company.setBookmarks(new HashMap<String, Bookmark>());
				
			    // Flag columns equal to 1 become active placeholder bookmarks under their type;
			    // these carry no id or other fields and only mark the state.
			    if (cr.getLong(cr.getColumnIndex("favorite")) == 1) {
				    Bookmark bookmark = new Bookmark();
				    bookmark.setActive(1);
				    company.getBookmarks().put(Bookmark.TYPE_FAVORITE, bookmark);
			    }
	
			    if (cr.getLong(cr.getColumnIndex("recommendation")) == 1) {
				    Bookmark bookmark = new Bookmark();
				    bookmark.setActive(1);
				    company.getBookmarks().put(Bookmark.TYPE_RECOMMENDATION, bookmark);                
			    }
	
			    if (cr.getLong(cr.getColumnIndex("visited")) == 1) {
				    Bookmark bookmark = new Bookmark();
				    bookmark.setActive(1);
				    company.getBookmarks().put(Bookmark.TYPE_VISITED, bookmark);
			    }
			    
			    // Any positive note_relation_link counts, and its bookmark is stored under the
			    // plain key note, which has no constant in Bookmark.
			    if (cr.getLong(cr.getColumnIndex("note_relation_link")) > 0) {
				    Bookmark bookmark = new Bookmark();
				    bookmark.setActive(1);
				    company.getBookmarks().put("note", bookmark);
			    }
			    
				String color = cr.getString(cr.getColumnIndex("category_color"));
	
				// Only a non-empty category_color yields a category, so each list row carries zero
				// or one.
				if (!TextUtils.isEmpty(color)) {
					Category category = new Category();
					category.setName(cr.getString(cr.getColumnIndex("category_name")));
					category.setColor(color);
					company.getCategory().add(category);
				}

				data.add(company);
			}
		cr.close();

		return data;
	}

	public static Company retrieveData(long mInfoId) {
		AppgradeDatabase db = AppgradeDatabase.getInstance();
		Cursor cr = db.retrieveCompanyById(mInfoId);
		// The result of moveToFirst is not checked, so mInfoId must match a stored company for the
		// column reads below to succeed.
		cr.moveToFirst();
							
		Company company = new Company();
		company.setId(mInfoId);
		company.setExtId(cr.getString(cr.getColumnIndex("ext_id")));
		company.setType(cr.getString(cr.getColumnIndex("type")));
		company.setInfo(cr.getString(cr.getColumnIndex("info")));
		company.setPhone(cr.getString(cr.getColumnIndex("phone")));
		company.setEmail(cr.getString(cr.getColumnIndex("email")));
		company.setSite(cr.getString(cr.getColumnIndex("site")));
		company.setName(cr.getString(cr.getColumnIndex("name")));
		company.setPhoto(cr.getString(cr.getColumnIndex("photo")));
		company.setAddress(cr.getString(cr.getColumnIndex("address")));				
		company.setPremium(cr.getInt(cr.getColumnIndex("premium")) == 1);
		company.setEventSlug(cr.getString(cr.getColumnIndex("event_slug")));
		// Categories and bookmarks are looked up after setId so they use this company's id; the
		// bookmark read uses the application's current event slug, not the event_slug just read.
		company.setCategory(retrieveAllCategoriesByEntity(Company.ENTITY, company.getId()));
		HashMap<String, Bookmark> label = Bookmark.retrieveSingleBookmarksByEntityId(company);
		company.setBookmarks(label);
		
		Cursor cr_places = db.retrievePlaceByCompanyId(mInfoId);
		ArrayList<Place> company_places = new ArrayList<Place>();
		// The do-while is guarded by moveToFirst, so every place row is read once and an empty
		// result leaves the list empty.
		if (cr_places.moveToFirst()) {
			do {
				Place company_place = new Place();
				company_place.setId(cr_places.getLong(cr_places.getColumnIndex("_id")));
				company_place.setName(cr_places.getString(cr_places.getColumnIndex("name")));
				company_places.add(company_place);
			} while (cr_places.moveToNext());
		}
		cr_places.close();
		
		// Still read from the main cursor, which is why that cursor is closed only after all the
		// sub-queries.
		company.setPlaceName(cr.getString(cr.getColumnIndex("company_place_name")));
		company.setPlace(company_places);
		
		company.setHyperlinks(retrieveHyperlinksByEntityId(Company.ENTITY, company.getId()));
		
		company.setOnGoings(retrieveAllOnGoings(mInfoId));
		company.setProducts(retrieveAllProducts(mInfoId));
		company.setPersons(retrieveAllPersons(mInfoId));
		cr.close();

		return company;
	}
	
	/**
	 * Each of these three helpers runs one query scoped to the company and hands the cursor to an
	 * inherited grouping method; persons use the generic grouping under the person mode.
	 */
	private static HashMap<String, List<Entity>> retrieveAllOnGoings(long mInfoId) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveOnGoingsByCompanyId(mInfoId);
		return getOnGoingHashMap(cursor);
	}
	
	private static HashMap<String, List<Entity>> retrieveAllProducts(long mInfoId) {
        Cursor cursor = AppgradeDatabase.getInstance().retrieveProductsByCompanyId(mInfoId);
		return getProductsHashMap(cursor);
	}
	
	private static HashMap<String, List<Entity>> retrieveAllPersons(long mInfoId) {
        Cursor cursor = AppgradeDatabase.getInstance().retrievePersonsByCompanyId(mInfoId);
		return getEntityHashMap("person", cursor);
	}
	
	public HashMap<String, List<Entity>> getOnGoings() {
		return onGoings;
	}
	
	public void setOnGoings(HashMap<String, List<Entity>> onGoings) {
		this.onGoings = onGoings;
	}
	
	public HashMap<String, List<Entity>> getProducts() {
		return products;
	}
	
	public void setProducts(HashMap<String, List<Entity>> products) {
		this.products = products;
	}
	
	public HashMap<String, List<Entity>> getPersons() {
		return persons;
	}
	
	public void setPersons(HashMap<String, List<Entity>> persons) {
		this.persons = persons;
	}

	public long getProductCount() {
		return productCount;
	}

	public void setProductCount(long productCount) {
		this.productCount = productCount;
	}
	
}

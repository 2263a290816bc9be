package com.dm.mpsappclientes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dm.mpsappclientes.R;
import com.dm.mpsappclientes.activity.sale.ListOfProductsActivity;
import com.dm.mpsappclientes.adapter.RvCategoryAdapter;
import com.dm.mpsappclientes.misc.Constants;
import com.dm.mpsappclientes.misc.ProgressBarDialog;
import com.dm.mpsappclientes.misc.Tools;
import com.dm.mpsappclientes.net.Api;
import com.dm.mpsappclientes.net.RetrofitInstance;
import com.dm.mpsappclientes.pojo.Category;
import com.dm.mpsappclientes.pojo.ListCategory;
import com.dm.mpsappclientes.pojo.PdfResponse;
import com.facebook.shimmer.ShimmerFrameLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Category screen. categoryList is what the adapter shows: parents, each followed by its
 * subcategories when the parent's code is in expandedCategories. originalCategoryList keeps only
 * parents, with their subcategories reachable through getSubcategorias. Searches filter from it
 * and clearSearch restores from it.
 */
public class MainActivity extends AppActivity
        implements RvCategoryAdapter.OnCategoryClickListener,
        RvCategoryAdapter.OnArrowClickListener,
        RvCategoryAdapter.OnPdfClickListener {
    RecyclerView rvCategories;

    RvCategoryAdapter rvCategoryAdapter;
    ArrayList<Category> categoryList;
    /**
     * Holds only parent categories, the same objects that categoryList gets at load time.
     * Subcategories never appear here directly.
     */
    ArrayList<Category> originalCategoryList; // Lista original para restaurar tras búsqueda
    
    EditText edSearch;
    ImageButton btnSearch, btnClearSearch;
    private ShimmerFrameLayout mShimmerViewContainer;
    
    // Estado de búsqueda activa
    boolean isSearchActive = false;
    /**
     * Each parent's subcategories are appended before the parent itself, so this list is flat and
     * not grouped by parent.
     */
    ArrayList<Category> allCategoriesList; // Lista completa de todas las categorías (incluye subcategorías)
    
    // Estado de expansión de categorías
    Set<String> expandedCategories = new HashSet<>();
    
    // Diálogo de progreso para PDFs
    ProgressBarDialog pdfProgressDialog;
    /**
     * The no-argument Handler binds to the looper of the thread that builds the activity, which is
     * the main thread. Progress ticks and the delayed dismissal therefore run on the UI thread.
     */
    android.os.Handler progressHandler = new android.os.Handler();
    Runnable progressRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        Toolbar actionBar = findViewById(R.id.actionbar);
        setSupportActionBar(actionBar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setTitle("");
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            actionBar.setBackgroundColor(Tools.getCompanyBackgroundColor());
        }

        rvCategories = findViewById(R.id.rv_categories);
        edSearch = findViewById(R.id.ed_search);
        btnSearch = findViewById(R.id.btn_search);
        btnClearSearch = findViewById(R.id.btn_clear_search);
        mShimmerViewContainer = findViewById(R.id.shimmer_view_container);
        
        // Cargar categorías desde la API
        getCategories();
        
        // Configurar listener del botón de búsqueda
        btnSearch.setOnClickListener(view -> {
            performSearch();
        });
        
        // Configurar listener del botón de limpiar búsqueda
        btnClearSearch.setOnClickListener(view -> {
            clearSearch();
        });
        
        // Configurar listener del EditText para detectar Enter
        edSearch.setOnEditorActionListener((v, actionId, event) -> {
            // Only the keyboard's search action runs a search. Returning false for any other
            // action leaves it to the default handling.
            if (actionId == android.view.inputmethod.EditorInfo.IME_ACTION_SEARCH) {
                performSearch();
                return true;
            }
            return false;
        });
        
        // Configurar TextWatcher para detectar cambios de texto y limpiar búsqueda automáticamente
        edSearch.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Actualizar UI de botones
                updateSearchButtonsUI();
            }
            
            @Override
            public void afterTextChanged(android.text.Editable s) {
                // If the user deletes the text by hand while a search is active, the full list
                // comes back without pressing the clear button.
                String searchText = s.toString().trim();
                // Si el texto está vacío y la búsqueda está activa, restaurar lista original
                if (searchText.isEmpty() && isSearchActive) {
                    clearSearch();
                }
            }
        });
        
        // Inicializar tema de color en botones
        initSearchButtonsTheme();
        // isSearchActive starts false, so this hides the clear button and sets the default field
        // background.
        updateSearchButtonsUI();
    }


    /**
     * Resets all three lists before the request. The adapter is only created once a response with
     * a body arrives. Until then rvCategoryAdapter stays null, and every update method checks for
     * that.
     */
    private void getCategories() {
        rvCategories.setLayoutManager(new LinearLayoutManager(this));
        categoryList = new ArrayList<>();
        originalCategoryList = new ArrayList<>();
        allCategoriesList = new ArrayList<>();

        Api api = RetrofitInstance.getInstance(this);

        Call<ListCategory> call = api.getCategories();
        call.enqueue(new Callback<ListCategory>() {
            @Override
            public void onResponse(Call<ListCategory> call, Response<ListCategory> response) {
                // A null body, as with a non-2xx response, leaves the lists empty and sets no
                // adapter. The shimmer is still stopped below.
                if (response.body() != null) {
                    // ITEMS ya trae el árbol de categorías
                    for (Category parent : response.body().ITEMS) {
                        // The parent is rebuilt from code, description and image. Only the fields
                        // copied explicitly below are kept.
                        Category parentCategory = new Category(
                                parent.getCodigo(),
                                parent.getDescripcion(),
                                parent.getImagen()
                        );
                        parentCategory.setSubcategoria(false);
                        // Copiar campos de jerarquía desde el modelo
                        parentCategory.setClasificacion1(parent.getClasificacion1());
                        parentCategory.setClasificacion2(parent.getClasificacion2());
                        parentCategory.setDescripcion_clasificacion1(parent.getDescripcion_clasificacion1());
                        parentCategory.setDescripcion_clasificacion2(parent.getDescripcion_clasificacion2());
                        
                        // Si no viene clasificacion1, intentar derivarla del código
                        if (parentCategory.getClasificacion1() == null || parentCategory.getClasificacion1().trim().isEmpty()) {
                            String codigo = parent.getCodigo();
                            if (codigo != null && !codigo.trim().isEmpty()) {
                                if (codigo.contains("-")) {
                                    // With a hyphen present and limit 2, split always returns two
                                    // elements. "12-" therefore gives an empty clasificacion2, not
                                    // null.
                                    String[] partes = codigo.split("-", 2);
                                    parentCategory.setClasificacion1(partes[0]);
                                    parentCategory.setClasificacion2(partes.length > 1 ? partes[1] : null);
                                } else {
                                    parentCategory.setClasificacion1(codigo);
                                    parentCategory.setClasificacion2(null);
                                }
                            }
                        }

                        // Construir hijos para acordeones
                        if (parent.getSubcategorias() != null && !parent.getSubcategorias().isEmpty()) {
                            ArrayList<Category> processedSubcategories = new ArrayList<>();
                            for (Category sub : parent.getSubcategorias()) {
                                Category subCategory = new Category(
                                        sub.getCodigo(),
                                        sub.getDescripcion(),
                                        sub.getImagen()
                                );
                                subCategory.setSubcategoria(true);
                                // codigo1 links the subcategory to its parent's code.
                                // updateCategoryListWithSearch groups visible subcategories by
                                // this value.
                                subCategory.setCodigo1(parent.getCodigo());
                                subCategory.setCodigo2(sub.getCodigo2());
                                subCategory.setDescripcion_completa(sub.getDescripcion_completa());
                                // Copiar campos de jerarquía de la subcategoría desde el modelo
                                subCategory.setClasificacion1(sub.getClasificacion1());
                                subCategory.setClasificacion2(sub.getClasificacion2());
                                subCategory.setDescripcion_clasificacion1(sub.getDescripcion_clasificacion1());
                                subCategory.setDescripcion_clasificacion2(sub.getDescripcion_clasificacion2());
                                
                                // Si no viene clasificacion1, intentar derivarla del código
                                if (subCategory.getClasificacion1() == null || subCategory.getClasificacion1().trim().isEmpty()) {
                                    String codigo = sub.getCodigo();
                                    if (codigo != null && !codigo.trim().isEmpty()) {
                                        if (codigo.contains("-")) {
                                            String[] partes = codigo.split("-", 2);
                                            subCategory.setClasificacion1(partes[0]);
                                            subCategory.setClasificacion2(partes.length > 1 ? partes[1] : null);
                                        } else {
                                            subCategory.setClasificacion1(codigo);
                                            subCategory.setClasificacion2(null);
                                        }
                                    }
                                }
                                processedSubcategories.add(subCategory);
                                // Agregar a la lista completa de todas las categorías
                                allCategoriesList.add(subCategory);
                            }
                            parentCategory.setSubcategorias(processedSubcategories);
                        }

                        // The displayed list and the restore source share the same parent objects.
                        // Only parents show at first, and subcategories appear once their parent's
                        // code is expanded.
                        categoryList.add(parentCategory);
                        originalCategoryList.add(parentCategory);
                        // Agregar también la categoría padre a la lista completa
                        allCategoriesList.add(parentCategory);
                    }
                    // Reached only when a body is present. Each successful load replaces the
                    // adapter.
                    setRvCategories();
                }
                // The shimmer is stopped and hidden whether the load succeeded or not.
                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<ListCategory> call, Throwable t) {
                t.printStackTrace();
                Toast.makeText(MainActivity.this, getResources().getString(R.string.server_error), Toast.LENGTH_LONG).show();
                mShimmerViewContainer.stopShimmerAnimation();
                mShimmerViewContainer.setVisibility(View.GONE);
            }
        });
    }


    public void setRvCategories() {
        rvCategoryAdapter = new RvCategoryAdapter(categoryList, expandedCategories, this, this, this, this);
        rvCategories.setAdapter(rvCategoryAdapter);
    }

    @Override
    public void onCategoryClick(Category category) {
        Intent i = new Intent(getApplicationContext(), ListOfProductsActivity.class);
        Bundle bundle = new Bundle();
        // Sent under the key "categoria", so Category must be Serializable.
        bundle.putSerializable("categoria", category);
        i.putExtras(bundle);
        startActivity(i);
    }

    @Override
    public void onArrowClick(Category category) {
        // Si es categoría padre y tiene subcategorías, expandir/colapsar
        // Si no tiene subcategorías o es una subcategoría, navegar directamente
        if (!category.isSubcategoria() && category.getSubcategorias() != null && !category.getSubcategorias().isEmpty()) {
            // Expandir/colapsar
            String categoryCode = category.getCodigo();
            if (expandedCategories.contains(categoryCode)) {
                expandedCategories.remove(categoryCode);
            } else {
                expandedCategories.add(categoryCode);
            }
            
            // Si hay búsqueda activa, preservar los filtros
            if (isSearchActive) {
                // During a search the list is rebuilt from the current filtered categoryList, so
                // the results stay filtered. The other branch rebuilds from originalCategoryList.
                updateCategoryListWithSearch();
            } else {
                // Actualizar la lista con animación
                updateCategoryListWithAnimation();
            }
        } else {
            // Navegar a la lista de productos de la categoría
            Intent i = new Intent(getApplicationContext(), ListOfProductsActivity.class);
            Bundle bundle = new Bundle();
            bundle.putSerializable("categoria", category);
            i.putExtras(bundle);
            startActivity(i);
        }
    }
    
    /**
     * Rebuilds the unfiltered view from originalCategoryList and expandedCategories, with no
     * animation.
     */
    private void updateCategoryList() {
        ArrayList<Category> newList = new ArrayList<>();
        
        for (Category category : originalCategoryList) {
            // Agregar categoría padre
            if (!category.isSubcategoria()) {
                newList.add(category);
                
                // Si está expandida, agregar subcategorías
                if (expandedCategories.contains(category.getCodigo())) {
                    if (category.getSubcategorias() != null) {
                        for (Category sub : category.getSubcategorias()) {
                            newList.add(sub);
                        }
                    }
                }
            }
        }
        
        categoryList = newList;
        if (rvCategoryAdapter != null) {
            rvCategoryAdapter.updateList(categoryList, expandedCategories);
        }
    }
    
    /**
     * categoryList already holds the filtered parents plus whichever subcategories were visible
     * before the toggle. Parents are kept in order, and subcategories are regrouped under their
     * parent by codigo1.
     */
    private void updateCategoryListWithSearch() {
        // Mantener el filtro de búsqueda actual y actualizar la lista según el estado de expansión
        // IMPORTANTE: Usar categoryList (lista filtrada actual) en lugar de originalCategoryList
        ArrayList<Category> parentCategories = new ArrayList<>();
        java.util.Map<String, ArrayList<Category>> subcategoriesMap = new java.util.HashMap<>();
        
        // Separar categorías padre y sus subcategorías desde la lista filtrada actual
        for (Category cat : categoryList) {
            if (!cat.isSubcategoria()) {
                parentCategories.add(cat);
            } else {
                // A subcategory with a null codigo1 cannot be regrouped and is dropped from the
                // rebuilt list.
                String parentCode = cat.getCodigo1();
                if (parentCode != null) {
                    if (!subcategoriesMap.containsKey(parentCode)) {
                        subcategoriesMap.put(parentCode, new ArrayList<>());
                    }
                    subcategoriesMap.get(parentCode).add(cat);
                }
            }
        }
        
        // Construir lista final: categorías padre con subcategorías solo si están expandidas
        ArrayList<Category> finalList = new ArrayList<>();
        for (Category parent : parentCategories) {
            finalList.add(parent);
            
            // Si está expandida, agregar subcategorías
            if (expandedCategories.contains(parent.getCodigo())) {
                // Obtener subcategorías visibles desde subcategoriesMap
                ArrayList<Category> subs = subcategoriesMap.get(parent.getCodigo());
                // Subcategories are found in the map only if the parent was already open. A parent
                // opened just now had none visible, so its own list is used. During a search that
                // list is the filtered copy set by filter, so only matching children appear.
                if (subs != null) {
                    finalList.addAll(subs);
                } else if (parent.getSubcategorias() != null) {
                    // Fallback: usar subcategorías del objeto padre
                    finalList.addAll(parent.getSubcategorias());
                }
            }
        }
        
        categoryList = finalList;
        
        // Usar animación para actualización incluso con búsqueda activa
        if (rvCategoryAdapter != null) {
            rvCategoryAdapter.updateListWithAnimation(categoryList, expandedCategories);
        }
    }
    
    /**
     * Same rebuild as updateCategoryList, but animated. It ignores any search filter, so it is
     * only reached when no search is active.
     */
    private void updateCategoryListWithAnimation() {
        ArrayList<Category> newList = new ArrayList<>();
        
        for (Category category : originalCategoryList) {
            // Agregar categoría padre
            if (!category.isSubcategoria()) {
                newList.add(category);
                
                // Si está expandida, agregar subcategorías
                if (expandedCategories.contains(category.getCodigo())) {
                    if (category.getSubcategorias() != null) {
                        for (Category sub : category.getSubcategorias()) {
                            newList.add(sub);
                        }
                    }
                }
            }
        }
        
        categoryList = newList;
        if (rvCategoryAdapter != null) {
            rvCategoryAdapter.updateListWithAnimation(categoryList, expandedCategories);
        }
    }

    /**
     * Requests a product PDF for the category by clasificacion1 and clasificacion2, then opens the
     * returned URL. A simulated progress bar runs while the call is pending.
     */
    @Override
    public void onPdfClick(Category category) {
        // Derivar clasificacion1 y clasificacion2 del código de la categoría
        // El código tiene formato: "XX-YY" donde:
        // - clasificacion1 = parte antes del guion (XX)
        // - clasificacion2 = parte después del guion (YY)
        // Si no hay guión, clasificacion1 = código completo y clasificacion2 = null
        String clasificacion1 = category.getClasificacion1();
        String clasificacion2 = category.getClasificacion2();
        
        // Si no viene clasificacion1, intentar derivarla del código
        if (clasificacion1 == null || clasificacion1.trim().isEmpty()) {
            String categoryCode = category.getCodigo();
            if (categoryCode == null || categoryCode.trim().isEmpty()) {
                Toast.makeText(this, getResources().getString(R.string.error_generating_pdf), Toast.LENGTH_SHORT).show();
                return;
            }
            
            // Derivar clasificacion1 y clasificacion2 del código
            if (categoryCode.contains("-")) {
                String[] partes = categoryCode.split("-", 2);
                clasificacion1 = partes[0];
                clasificacion2 = partes.length > 1 ? partes[1] : null;
            } else {
                // Si no hay guión, usar el código completo como clasificacion1
                clasificacion1 = categoryCode;
                clasificacion2 = null;
            }
        }
        
        // Validar que clasificacion1 no esté vacío
        if (clasificacion1 == null || clasificacion1.trim().isEmpty()) {
            Toast.makeText(this, getResources().getString(R.string.error_generating_pdf), Toast.LENGTH_SHORT).show();
            return;
        }

        // Llamar al endpoint con clasificacion1 y clasificacion2
        Api api = RetrofitInstance.getInstance(this);
        Call<PdfResponse> call = api.getCategoryProductsPdf(null, clasificacion1, clasificacion2);

        // Mostrar diálogo de progreso
        pdfProgressDialog = new ProgressBarDialog(this, getString(R.string.download_pdf_wait));
        pdfProgressDialog.show();
        
        // Simular progreso desde 0 hasta 99%
        final int[] currentProgress = {0};
        progressRunnable = new Runnable() {
            @Override
            public void run() {
                // Ticks stop at 99 or as soon as the dialog is no longer showing. Only the
                // response sets 100. With 150 ms per tick: 0→30 takes 10 ticks, 30→80 takes 25,
                // and 80→99 takes 19. That is 54 ticks, about 8.1 s, after which the bar waits at
                // 99.
                if (currentProgress[0] < 99 && pdfProgressDialog.isShowing()) {
                    // Incrementar progreso: al principio rápido, luego más lento
                    int increment;
                    if (currentProgress[0] < 30) {
                        increment = 3; // Rápido al principio
                    } else if (currentProgress[0] < 80) {
                        increment = 2; // Medio en el medio
                    } else {
                        increment = 1; // Lento al final
                    }
                    // The cap keeps the simulated value below 100, which is reserved for a
                    // finished request.
                    currentProgress[0] = Math.min(currentProgress[0] + increment, 99);
                    pdfProgressDialog.updateProgress(currentProgress[0]);
                    // Continuar actualizando cada 150ms
                    progressHandler.postDelayed(this, 150);
                }
            }
        };
        progressHandler.postDelayed(progressRunnable, 150);

        call.enqueue(new Callback<PdfResponse>() {
            @Override
            public void onResponse(Call<PdfResponse> call, Response<PdfResponse> response) {
                // Detener la animación y establecer progreso al 100%
                progressHandler.removeCallbacks(progressRunnable);
                pdfProgressDialog.updateProgress(100);
                
                // Delay de 200ms antes de cerrar el diálogo
                progressHandler.postDelayed(() -> {
                    pdfProgressDialog.dismiss();
                    
                    if (!response.isSuccessful() || response.body() == null) {
                        Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.error_generating_pdf),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    PdfResponse pdfResponse = response.body();

                    // Verificar código de respuesta
                    if (pdfResponse.getCode() == null || !pdfResponse.getCode().equals(Constants.CODE_OK)) {
                        // Mostrar mensaje de error específico si está disponible
                        String errorMessage = pdfResponse.getMessage();
                        if (errorMessage != null && !errorMessage.isEmpty()) {
                            Toast.makeText(MainActivity.this, errorMessage, Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(MainActivity.this,
                                    getResources().getString(R.string.error_generating_pdf),
                                    Toast.LENGTH_SHORT).show();
                        }
                        return;
                    }

                    // Verificar que la URL del PDF esté disponible
                    String pdfUrl = pdfResponse.getPdf();
                    if (pdfUrl == null || pdfUrl.isEmpty()) {
                        Toast.makeText(MainActivity.this,
                                getResources().getString(R.string.error_generating_pdf),
                                Toast.LENGTH_SHORT).show();
                        return;
                    }

                    // Abrir/descargar el PDF
                    Tools.openPdf(MainActivity.this, pdfUrl);
                }, 200);
            }

            @Override
            public void onFailure(Call<PdfResponse> call, Throwable t) {
                // On a network failure there is no 100% step; the dialog closes at once.
                progressHandler.removeCallbacks(progressRunnable);
                // Ocultar diálogo en caso de error
                pdfProgressDialog.dismiss();
                t.printStackTrace();
                Toast.makeText(MainActivity.this,
                        getResources().getString(R.string.error_generating_pdf),
                        Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Ejecuta la búsqueda con el texto actual del EditText
     */
    private void performSearch() {
        // Text that is empty or only whitespace clears the search instead of filtering.
        String searchText = edSearch.getText().toString().trim();
        
        if (!searchText.isEmpty()) {
            // Cerrar el teclado
            android.view.inputmethod.InputMethodManager in = (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
            if (in != null) {
                in.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
            }
            
            // Marcar búsqueda como activa y realizar la búsqueda
            isSearchActive = true;
            filter(searchText);
            
            // Actualizar UI de botones
            updateSearchButtonsUI();
        } else {
            // Si el texto está vacío, limpiar búsqueda
            clearSearch();
        }
    }
    
    /**
     * Limpia la búsqueda y restaura la lista original
     */
    private void clearSearch() {
        // Clearing the search also collapses every accordion, including ones opened by hand before
        // the search. The full list is copied back into the existing categoryList.
        edSearch.getText().clear();
        isSearchActive = false;
        
        // Cerrar el teclado
        android.view.inputmethod.InputMethodManager in = (android.view.inputmethod.InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (in != null) {
            in.hideSoftInputFromWindow(edSearch.getWindowToken(), 0);
        }
        
        // Actualizar UI de botones
        updateSearchButtonsUI();
        
        // Cerrar todos los acordeones
        expandedCategories.clear();
        
        // Restaurar lista original
        if (rvCategoryAdapter != null && originalCategoryList != null) {
            categoryList.clear();
            categoryList.addAll(originalCategoryList);
            rvCategoryAdapter.updateList(categoryList, expandedCategories);
        }
    }
    
    /**
     * Inicializa el tema de color para el botón de búsqueda
     */
    private void initSearchButtonsTheme() {
        // Obtener el color de fondo de la empresa
        int themeColor = Tools.getCompanyBackgroundColor();
        
        // Aplicar tint al icono del botón de búsqueda
        btnSearch.setColorFilter(themeColor);
    }
    
    /**
     * Actualiza la visibilidad y estado de los botones de búsqueda según el texto
     */
    private void updateSearchButtonsUI() {
        String searchText = edSearch.getText().toString().trim();
        
        // Mostrar botón de limpiar solo si hay búsqueda activa y texto en el campo
        btnClearSearch.setVisibility((isSearchActive && !searchText.isEmpty()) ? View.VISIBLE : View.GONE);
        
        // Cambiar color de fondo del EditText si hay búsqueda activa
        if (isSearchActive && !searchText.isEmpty()) {
            edSearch.setBackgroundColor(android.graphics.Color.parseColor("#E8F5E9")); // Verde muy claro
        } else {
            edSearch.setBackgroundResource(R.drawable.rounded_corner_white_color); // Color original
        }
    }

    /**
     * Normaliza un texto para búsqueda sin acentos
     * 
     * @param texto Texto a normalizar
     * @return Texto normalizado (minúsculas, sin acentos)
     */
    private String normalizeText(String texto) {
        // Null becomes "", so a missing text never contains a search word. After lowercasing,
        // accented vowels, ñ and ü map to plain letters, so "Ñandú" becomes "nandu".
        if (texto == null) return "";
        return texto.toLowerCase()
                .replace("\u00e1", "a")
                .replace("\u00e9", "e")
                .replace("\u00ed", "i")
                .replace("\u00f3", "o")
                .replace("\u00fa", "u")
                .replace("\u00f1", "n")
                .replace("\u00fc", "u")
                .replace("\u00c1", "a")
                .replace("\u00c9", "e")
                .replace("\u00cd", "i")
                .replace("\u00d3", "o")
                .replace("\u00da", "u")
                .replace("\u00d1", "n")
                .replace("\u00dc", "u");
    }

    /**
     * Verifica si un texto coincide con una búsqueda usando lógica LIKE (contiene) con todas las palabras (AND)
     * Divide el texto de búsqueda en palabras y verifica que TODAS estén presentes (en cualquier orden)
     * 
     * @param texto Texto a verificar contra la búsqueda
     * @param textoBusqueda Texto de búsqueda del usuario
     * @return true si todas las palabras de búsqueda están presentes en el texto
     */
    private boolean matchesLike(String texto, String textoBusqueda) {
        // A blank text or blank query never matches.
        if (texto == null || textoBusqueda == null || texto.trim().isEmpty() || textoBusqueda.trim().isEmpty()) {
            return false;
        }
        
        // Normalizar el texto completo y la búsqueda para comparación sin acentos
        String textoNormalizado = normalizeText(texto);
        String busquedaNormalizada = normalizeText(textoBusqueda);
        
        // Dividir la búsqueda en palabras individuales
        String[] palabras = busquedaNormalizada.split("\\s+");
        
        // Verificar que TODAS las palabras estén presentes (equivalente a AND en SQL)
        for (String palabra : palabras) {
            if (!palabra.isEmpty() && !textoNormalizado.contains(palabra)) {
                return false; // Si falta alguna palabra, no hay match
            }
        }
        return true; // Todas las palabras están presentes (en cualquier orden)
    }

    /**
     * Filtra las categorías y subcategorías:
     * 1. Busca categorías padre cuya descripción coincide con la búsqueda
     * 2. Busca categorías padre que tienen subcategorías cuya descripción coincide
     * 3. Unión de ambos conjuntos
     * 4. Para categorías padre coincidentes: mostrar todas sus subcategorías
     * 5. Para categorías padre sin coincidencia: mostrar solo las subcategorías coincidentes
     */
    public void filter(String text) {
        // text must be non-null. performSearch passes it trimmed and non-empty. Accent folding
        // happens later in matchesLike.
        java.util.List<Category> temp = new ArrayList<>();
        // Normalizar el texto de búsqueda para usar en matchesLike
        String textoBusqueda = text.toLowerCase().trim();

        // Set para rastrear categorías que deben expandirse automáticamente
        Set<String> categoriesToExpand = new HashSet<>();

        // ---------------------------
        // FILTRADO POR CATEGORÍA PADRE
        // ---------------------------
        for (Category parent : originalCategoryList) {
            // 1. Verificar si la categoría padre coincide
            boolean padreCoincide = false;
            if (parent.getDescripcion() != null) {
                padreCoincide = matchesLike(parent.getDescripcion(), textoBusqueda);
            }

            // 2. Buscar subcategorías que coincidan
            ArrayList<Category> subcategoriasCoincidentes = new ArrayList<>();
            boolean tieneSubcategoriasCoincidentes = false;
            if (parent.getSubcategorias() != null && !parent.getSubcategorias().isEmpty()) {
                for (Category sub : parent.getSubcategorias()) {
                    if (sub.getDescripcion() != null && matchesLike(sub.getDescripcion(), textoBusqueda)) {
                        subcategoriasCoincidentes.add(sub);
                        tieneSubcategoriasCoincidentes = true;
                    }
                }
            }

            // 3. Si el padre coincide O tiene subcategorías coincidentes, incluir en resultados
            if (padreCoincide || tieneSubcategoriasCoincidentes) {
                // Crear una copia de la categoría para no modificar la original
                Category categoriaParaMostrar = new Category(
                        parent.getCodigo(),
                        parent.getDescripcion(),
                        parent.getImagen()
                );
                categoriaParaMostrar.setSubcategoria(false);
                categoriaParaMostrar.setClasificacion1(parent.getClasificacion1());
                categoriaParaMostrar.setClasificacion2(parent.getClasificacion2());
                categoriaParaMostrar.setDescripcion_clasificacion1(parent.getDescripcion_clasificacion1());
                categoriaParaMostrar.setDescripcion_clasificacion2(parent.getDescripcion_clasificacion2());

                if (padreCoincide) {
                    // REGLA 1: Si la categoría padre coincide, mostrar TODAS sus subcategorías
                    if (parent.getSubcategorias() != null) {
                        // A new list, so later changes to the copy do not touch the original
                        // parent's subcategories.
                        categoriaParaMostrar.setSubcategorias(new ArrayList<>(parent.getSubcategorias()));
                    }
                } else {
                    // REGLA 2: Si SOLO la subcategoría coincide, mostrar SOLO esas subcategorías
                    categoriaParaMostrar.setSubcategorias(subcategoriasCoincidentes);
                }

                // Marcar para expandir automáticamente si tiene subcategorías
                if (categoriaParaMostrar.getSubcategorias() != null && !categoriaParaMostrar.getSubcategorias().isEmpty()) {
                    // Result parents with children open automatically, keyed by the parent's code.
                    categoriesToExpand.add(parent.getCodigo());
                }

                temp.add(categoriaParaMostrar);
            }
        }
        
        // Agregar categorías encontradas a la lista de expansión
        expandedCategories.addAll(categoriesToExpand);

        // ------------------------------------
        // ACTUALIZAR LISTA DE CATEGORÍAS
        // ------------------------------------
        categoryList = new ArrayList<>(temp);

        // Construir la lista final según qué acordeones están expandidos
        ArrayList<Category> finalList = new ArrayList<>();
        for (Category cat : categoryList) {
            finalList.add(cat);

            // Si está en expandedCategories, agregar sus subcategorías
            // (esto incluye las subcategorías encontradas durante la búsqueda + las expandidas manualmente)
            if (expandedCategories.contains(cat.getCodigo()) && cat.getSubcategorias() != null) {
                finalList.addAll(cat.getSubcategorias());
            }
        }

        // La lista filtrada se mantendrá en categoryList durante la búsqueda
        categoryList = finalList;

        // Actualizar adapter
        if (rvCategoryAdapter != null) {
            rvCategoryAdapter.updateList(categoryList, expandedCategories);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The shimmer restarts on every resume. After a load finishes the container is GONE, so
        // the restart is not seen.
        mShimmerViewContainer.startShimmerAnimation();
    }

    @Override
    protected void onPause() {
        mShimmerViewContainer.stopShimmerAnimation();
        super.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The toolbar's up arrow closes this screen. The item still goes on to the superclass.
            finish();
        }
        return super.onOptionsItemSelected(item);
    }
}

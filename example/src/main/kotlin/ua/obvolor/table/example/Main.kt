/*
 * Shows forty generated people in a desktop window using the library's table, and applies the
 * table's filter, sort and grouping state to the list it displays. App holds the rows, the
 * TableState and the format rules as remembered state. On each recomposition it filters the rows
 * with matches, sorts them by the group column and then by the sort column, and passes the result
 * to Table through itemsCount and itemAt. The format rules edited in FormatDialog reuse matches to
 * choose cell colours through a TableCustomization. Only Name is editable: its editor keeps the
 * typed text in draftName and writes it into rows once the editor leaves composition.
 */
package ua.obvolor.table.example

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Button
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.input.key.Key
import androidx.compose.ui.input.key.key
import androidx.compose.ui.input.key.onPreviewKeyEvent
import androidx.compose.ui.unit.dp
import androidx.compose.ui.window.Window
import androidx.compose.ui.window.application
import kotlinx.collections.immutable.ImmutableList
import kotlinx.collections.immutable.persistentListOf
import kotlinx.collections.immutable.toImmutableList
import kotlinx.datetime.LocalDate
import ua.obvolor.table.ColumnSpec
import ua.obvolor.table.Table
import ua.obvolor.table.TableActiveFilters
import ua.obvolor.table.component.TableTextField
import ua.obvolor.table.component.TableTextFieldDefaults
import ua.obvolor.table.component.body.LocalEditCellFocusRequester
import ua.obvolor.table.config.TableCellContext
import ua.obvolor.table.config.TableCellStyle
import ua.obvolor.table.config.TableCustomization
import ua.obvolor.table.config.TableSettings
import ua.obvolor.table.config.SelectionMode
import ua.obvolor.table.data.SortOrder
import ua.obvolor.table.filter.data.FilterConstraint
import ua.obvolor.table.filter.data.NumberFilterDelegate
import ua.obvolor.table.filter.data.TableFilterState
import ua.obvolor.table.filter.data.TableFilterType
import ua.obvolor.table.filter.data.isActive
import ua.obvolor.table.format.FormatDialog
import ua.obvolor.table.format.FormatFilterData
import ua.obvolor.table.format.data.TableFormatRule
import ua.obvolor.table.state.TableState
import ua.obvolor.table.strings.DefaultStrings
import kotlin.math.roundToInt

enum class Department { Sales, Support, Engineering }

enum class Field { Name, Age, Active, Joined, Department }

data class Person(
    val name: String,
    val age: Int,
    val active: Boolean,
    val joined: LocalDate,
    val department: Department,
)

/**
 * Integer handling for the Age number filter. compare is true while from is not above to, so 30
 * and 30 pass but 31 and 30 do not.
 */
object IntDelegate : NumberFilterDelegate<Int> {
    override val default = 0
    /**
     * Surrounding spaces are trimmed first; any text that is not a whole integer, such as "2.5" or
     * "", gives null.
     */
    override fun parse(text: String) = text.trim().toIntOrNull()
    override fun format(value: Int) = value.toString()
    override fun compare(from: Int, to: Int) = from <= to
    override fun toSliderValue(value: Int) = value.toFloat()
    /**
     * Slider positions round to the nearest integer: 24.6 becomes 25 and 24.4 becomes 24.
     */
    override fun fromSliderValue(value: Float) = value.roundToInt()
}

/**
 * Gives the filter kind for each field. Both the columns and the format dialog read this map with
 * getValue, which throws on a missing key, so every Field entry needs one here.
 */
private val filterTypes: Map<Field, TableFilterType<*>> = mapOf(
    Field.Name to TableFilterType.TextTableFilter(),
    Field.Age to TableFilterType.NumberTableFilter(IntDelegate, rangeOptions = 18 to 65),
    Field.Active to TableFilterType.BooleanTableFilter(),
    Field.Joined to TableFilterType.DateTableFilter(),
    Field.Department to TableFilterType.EnumTableFilter(Department.entries, getTitle = { it.name }),
)

/**
 * The when covers every Field and each branch returns a non-null value, so matches and the sort
 * comparators never receive null.
 */
private fun Person.valueOf(field: Field): Any = when (field) {
    Field.Name -> name
    Field.Age -> age
    Field.Active -> active
    Field.Joined -> joined
    Field.Department -> department
}

/** Applying a filter to the rows is the caller's part; this is the example's. */
@Suppress("UNCHECKED_CAST")
private fun matches(value: Any, filter: TableFilterState<*>): Boolean {
    // An inactive filter lets every row through, whatever its constraint and values.
    if (!filter.isActive) return true
    val values = filter.values.orEmpty()
    val first = values.firstOrNull()
    // Casts the cell value to Comparable, so the ordering constraints need filter values of the
    // column's own type, such as Int for Age.
    fun cmp(other: Any?) = (value as Comparable<Any>).compareTo(other as Any)
    return when (filter.constraint) {
        FilterConstraint.EQUALS -> value == first
        FilterConstraint.NOT_EQUALS -> value != first
        // The text constraints compare string forms and ignore case, so Contains "SON" matches
        // "Person 3".
        FilterConstraint.CONTAINS -> value.toString().contains(first.toString(), ignoreCase = true)
        FilterConstraint.STARTS_WITH -> value.toString().startsWith(first.toString(), ignoreCase = true)
        FilterConstraint.ENDS_WITH -> value.toString().endsWith(first.toString(), ignoreCase = true)
        FilterConstraint.GT -> cmp(first) > 0
        FilterConstraint.GTE -> cmp(first) >= 0
        FilterConstraint.LT -> cmp(first) < 0
        FilterConstraint.LTE -> cmp(first) <= 0
        // Inclusive at both ends: the values 20 and 30 keep ages 20, 25 and 30.
        FilterConstraint.BETWEEN -> cmp(values[0]) >= 0 && cmp(values[1]) <= 0
        FilterConstraint.IN -> value in values
        FilterConstraint.NOT_IN -> value !in values
        // Person.valueOf never returns null, so IS_NULL matches no row. IS_NOT_NULL and a missing
        // constraint match every row.
        FilterConstraint.IS_NULL -> false
        FilterConstraint.IS_NOT_NULL, null -> true
    }
}

/**
 * For i = 1 the age is 18 + 7 % 47 = 25, and for i = 7 it is 18 + 49 % 47 = 20, so ages stay
 * within 18..64. Every third person is inactive. Departments cycle Support, Engineering, Sales,
 * starting at i = 1.
 */
private val people = (1..40).map { i ->
    Person(
        name = "Person $i",
        age = 18 + (i * 7) % 47,
        active = i % 3 != 0,
        joined = LocalDate(2020 + i % 5, 1 + i % 12, 1 + i % 28),
        department = Department.entries[i % 3],
    )
}

/**
 * A format rule whose condition has the same shape that matches reads: a map from field to filter
 * state.
 */
private typealias Rule = TableFormatRule<Field, Map<Field, TableFilterState<*>>>

@Composable
fun App() {
    // Copies people into a snapshot list, so replacing one element from the editor recomposes the
    // table with the new name.
    val rows = remember { mutableStateListOf(*people.toTypedArray()) }
    val state = remember {
        TableState<Field>(
            settings = TableSettings(
                showFastFilters = true,
                pinnedColumnsCount = 1,
                editingEnabled = true,
                selectionMode = SelectionMode.Single,
                stripedRows = true,
            ),
        )
    }
    // Starts with no rules. FormatDialog returns a whole new list through onRulesChanged, and that
    // list replaces this one.
    var rules by remember { mutableStateOf<ImmutableList<Rule>>(persistentListOf()) }
    var showRules by remember { mutableStateOf(false) }
    // The name being typed, which replaces the old one: written into the rows when the edit ends,
    // unless Escape dropped it or nothing was typed.
    var draftName by remember { mutableStateOf<String?>(null) }

    // Built only once. Name is the only column that gets an editCell and editable = true.
    val columns = remember {
        Field.entries.map { field ->
            ColumnSpec<Person, Field, Unit>(
                key = field,
                title = { field.name },
                cell = { _, person, _ -> Text(person.valueOf(field).toString()) },
                editCell = if (field == Field.Name) {
                    { person, _, _ ->
                        DisposableEffect(person) {
                            // Each edit starts from an empty draft, so the field shows the current
                            // name only as its placeholder.
                            draftName = ""
                            // Runs when the editor leaves composition, which happens when the edit
                            // ends. A non-empty draft replaces the person; indexOf finds that
                            // person by data-class equality. The draft is then cleared, so the
                            // next edit starts from null.
                            onDispose {
                                draftName?.takeIf { it.isNotEmpty() }?.let { name ->
                                    rows[rows.indexOf(person)] = person.copy(name = name)
                                }
                                draftName = null
                            }
                        }
                        TableTextField(
                            value = draftName.orEmpty(),
                            onValueChange = { draftName = it },
                            placeholder = { Text(person.name) },
                            // The table focuses the editor through this requester when the edit starts.
                            modifier = Modifier.focusRequester(LocalEditCellFocusRequester.current!!),
                            fullPadding = TableTextFieldDefaults.reducedContentPadding(),
                        )
                    }
                } else null,
                valueOf = { it.valueOf(field) },
                filter = filterTypes.getValue(field),
                sortable = true,
                editable = field == Field.Name,
                width = when (field) {
                    Field.Name -> 160.dp
                    Field.Department -> 180.dp
                    else -> 140.dp
                },
            )
        }.toImmutableList()
    }
    // Sorting, filtering and grouping of the rows, from the table's state.
    val shown = rows
        .filter { person -> state.filters.all { (field, filter) -> matches(person.valueOf(field), filter) } }
        .let { list ->
            val sort = state.sort
            // The group comparator goes first, which keeps each group's rows next to each other.
            // Table starts a group header wherever two neighbouring items have different group
            // values, so a split group would show its header twice.
            val byGroup = state.groupBy?.let { group -> compareBy<Person> { it.valueOf(group) as Comparable<Any> } }
            // Descending reverses only the sort comparator, never the group order.
            val bySort = sort?.let { s ->
                compareBy<Person> { it.valueOf(s.column) as Comparable<Any> }
                    .let { if (s.order == SortOrder.DESCENDING) it.reversed() else it }
            }
            // With grouping by Department and a descending sort on Age, rows are ordered by
            // department and then by falling age within each department. With neither set, the
            // filtered order is kept.
            listOfNotNull(byGroup, bySort).reduceOrNull { a, b -> a.then(b) }?.let(list::sortedWith) ?: list
        }
    // Format rules colour the cells that their condition matches.
    val customization = object : TableCustomization<Person, Field> {
        // The first rule in list order wins, provided its columns include this cell's column and
        // all of its filters match the row. A rule with an empty filter map, such as one just made
        // by getNewRule, matches every row. A colour the rule leaves unset becomes Unspecified.
        override fun resolveCellStyle(context: TableCellContext<Person, Field>): TableCellStyle {
            val rule = rules.firstOrNull { rule ->
                context.columnKey in rule.columns &&
                    rule.filter.all { (field, filter) -> matches(context.row.item.valueOf(field), filter) }
            } ?: return TableCellStyle()
            return TableCellStyle(
                background = rule.cellStyle.backgroundColor?.let(::Color) ?: Color.Unspecified,
                contentColor = rule.cellStyle.contentColor?.let(::Color) ?: Color.Unspecified,
            )
        }
    }

    Column(Modifier.fillMaxSize()) {
        Row(Modifier.padding(8.dp)) {
            // Only opens the format dialog. The dialog's onDismissRequest sets showRules back to
            // false.
            Button(onClick = { showRules = true }) { Text("Format rules") }
        }
        // Shows chips for the filters in state, above the table.
        TableActiveFilters(columns, state)
        // itemAt reads the sorted, filtered list from this composition, and getOrNull returns null
        // for an index outside it.
        Table(
            itemsCount = shown.size,
            itemAt = { shown.getOrNull(it) },
            columns = columns,
            state = state,
            tableData = Unit,
            // Escape cancels the edit in the table; the typed name is dropped first.
            modifier = Modifier.onPreviewKeyEvent { event ->
                if (event.key == Key.Escape && state.editingRow != null) draftName = null
                // Returning false passes the key on, so the table still ends the edit on Escape.
                // onDispose then finds no draft and keeps the old name.
                false
            },
            customization = customization,
        )
    }
    // A new rule covers all columns and has no filters. Each filter edit in the dialog replaces
    // that field's entry in the rule's map. A field with no entry yet is shown with a state whose
    // constraint and values are both null.
    FormatDialog(
        showDialog = showRules,
        rules = rules,
        onRulesChanged = { rules = it },
        getNewRule = { id -> Rule(id = id, filter = emptyMap(), columns = Field.entries) },
        getTitle = { it.name },
        filters = { rule, onChange ->
            Field.entries.map { field ->
                FormatFilterData(
                    field = field,
                    filterType = filterTypes.getValue(field),
                    filterState = rule.filter[field] ?: TableFilterState<Any?>(null, null),
                    onChange = { filter -> onChange(rule.copy(filter = rule.filter + (field to filter))) },
                )
            }
        },
        entries = Field.entries.toImmutableList(),
        key = Unit,
        strings = DefaultStrings,
        onDismissRequest = { showRules = false },
    )
}

/**
 * Closing the window exits the whole application.
 */
fun main() = application {
    Window(onCloseRequest = ::exitApplication, title = "ua.obvolor.table example") {
        MaterialTheme {
            Surface { App() }
        }
    }
}
